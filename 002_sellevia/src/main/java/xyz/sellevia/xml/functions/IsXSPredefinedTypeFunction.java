/*
 * Answers whether a QName is an XML Schema type, optionally one with a given type name. Both
 * signatures share one instance: with only a qName it asks XMLTypeProvider.isXsdType, and with an
 * extra string it asks isXsdTypeNamed.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XMLTypeProvider;

public final class IsXSPredefinedTypeFunction extends BooleanFunction
{
  //============================================================================

    public static void register(FunctionRegistry reg)
    {
      // Both argument lists are registered on the same instance, so evaluate tells them apart by
      // argCount.
      reg.declareFunctionSets("isXSPredefinedType",
              new ArgDef[][]
              {
                {XMLFunctionKeys.qNameKey},
                {XMLFunctionKeys.qNameKey,
                 new ArgDef("typeName", ValueTypes.STRING)}
              }, Keywords.FUNCTION_GROUP, new IsXSPredefinedTypeFunction());
    }

    // fixed args: 0 - qName, 1 - type name (optional)
    @Override
    public final Object evaluate(QueryState qState)
    throws SelleViaException
    {
      QName qName = (QName) args[0].evaluate(qState);

      // An argCount of 1 means the one-element signature was matched; for example
      // isXSPredefinedType(q) calls isXsdType(q), while isXSPredefinedType(q, "string") calls
      // isXsdTypeNamed(q, "string").
      if (argCount == 1)
        return XMLTypeProvider.isXsdType(qName);

      return XMLTypeProvider.isXsdTypeNamed(qName,
                  (String) args[1].evaluate(qState));
    }

  //============================================================================

} // IsXSPredefinedTypeFunction
