/*
 * Answers whether a QName denotes a built-in XML Schema type, registered as
 * "isXSPredefinedSimpleType" with a single qName argument. The test itself is delegated entirely
 * to XMLTypeProvider.isBuiltinXsdType.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLTypeProvider;

public final class IsXSPredefinedSimpleTypeFunction extends BooleanFunction
{
  //============================================================================

    public static void register(FunctionRegistry reg)
    {
      reg.declareFunction("isXSPredefinedSimpleType",
                          new ArgDef[] { XMLFunctionKeys.qNameKey },
                          Keywords.FUNCTION_GROUP, new IsXSPredefinedSimpleTypeFunction());
    }

    // fixed args: 0 - qName
    @Override
    public final Object evaluate(QueryState qState)
    throws SelleViaException
    {
      QName qName = (QName) args[0].evaluate(qState);

      // No null check is made here; whatever the qName argument evaluates to, null included, is
      // passed on to the provider unchanged.
      return XMLTypeProvider.isBuiltinXsdType(qName);
    }

  //============================================================================

} // IsXSPredefinedSimpleTypeFunction
