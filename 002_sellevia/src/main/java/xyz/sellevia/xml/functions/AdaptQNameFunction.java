/*
 * Registers the "adaptQName" overloads and implements the one- and two-argument forms. The
 * overloads differ by argument types: a QName alone or with one GOMElement goes to this class, a
 * QName with an Enumeration goes to AdaptQNameListFunction, and a QName with an Object[] goes to
 * AdaptQNameArgsFunction. Every variant ends in XmlDocumentSet.resolveQName on the DSM of the
 * current GOMContext.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.QNameProperty;
import xyz.sellevia.xml.XmlDocumentSet;

public final class AdaptQNameFunction extends QNameProperty
{
  //============================================================================

  public static void register(FunctionRegistry reg)
  {
    /*
     * "adaptQName" function
     */
    reg.declareFunctionSets("adaptQName",
               // function sets:
               new ArgDef[][]
               {
                 { XMLFunctionKeys.qNameKey },
                 { XMLFunctionKeys.qNameKey,
                   XMLFunctionKeys.contextElementKey },
               }, Keywords.FUNCTION_GROUP, new AdaptQNameFunction() );

    // contextElementsArrayKey carries the ENUMERATION value type, so this overload receives an
    // enumeration of context elements.
    reg.declareFunction("adaptQName",
               new ArgDef[]
               {
                 XMLFunctionKeys.qNameKey,
                 XMLFunctionKeys.contextElementsArrayKey
               },
               Keywords.FUNCTION_GROUP, new AdaptQNameListFunction() );

    // contextElementsKey carries OBJECT_ARRAY, which separates this overload from the enumeration
    // one above even though both arguments are named "contextElements".
    reg.declareFunction("adaptQName",
               new ArgDef[]
               {
                 XMLFunctionKeys.qNameKey,
                 XMLFunctionKeys.contextElementsKey
               },
               Keywords.FUNCTION_GROUP, new AdaptQNameArgsFunction() );
  }

  //============================================================================

    @Override
    public final Object evaluate(QueryState qState)
    throws SelleViaException
    {
      GOMContext gomCtx = (GOMContext) qState.currentContext();
      XmlDocumentSet xds = (XmlDocumentSet) gomCtx.getDSM();

      QName qName = (QName) args[0].evaluate(qState);

      // With one argument the GOMContext's own context element is used; for example adaptQName(q)
      // resolves q against gomCtx.getContextElement(), while adaptQName(q, e) uses e.
      return (argCount == 1) ? xds.resolveQName(qName, gomCtx.getContextElement()) :
                                 xds.resolveQName(qName, (GOMElement) args[1].evaluate(qState));
    }

  //============================================================================

} // AdaptQNameFunction
