/*
 * Tests whether a given element's XML counterpart matches a prefix and namespace URI pair,
 * answering as a boolean query function. The GOM element is unwrapped to its XmlElement, both
 * strings are trimmed, and XmlElement.matchesPair decides the result.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlElement;

public final class  AdoptNSBindingFunction extends BooleanFunction
{
  //============================================================================

    public static void register(FunctionRegistry reg)
    {
      reg.declareFunction("adoptNSBinding",
              new ArgDef[]
              {
                XMLFunctionKeys.elementKey,
                XMLFunctionKeys.prefixKey,
                XMLFunctionKeys.namespaceURIKey
              },
              Keywords.FUNCTION_GROUP, new AdoptNSBindingFunction());
    }

    // fixed args: 0 - element, 1 - prefix (String), 2 - namespace URI (String)
    @Override
    public final Object evaluate(QueryState qState)
    throws SelleViaException
    {
      GOMElement gomElem =  (GOMElement) args[0].evaluate(qState);
      // A null element, or one without an XmlElement behind it, yields FALSE instead of an
      // exception.
      if (gomElem == null)
        return Boolean.FALSE;

      XmlElement xe = (XmlElement) gomElem.getDSMElement();
      if (xe == null)
        return Boolean.FALSE;

      // Trimming makes " xs " and "xs" compare alike; a null string from either argument would
      // stop here with a NullPointerException.
      String prefix = (( String) args[1].evaluate(qState)).trim();
      String nsName = (( String) args[2].evaluate(qState)).trim();

      // matchesPair receives only the trimmed values, so surrounding spaces in the query text
      // never affect the outcome.
      if (xe.matchesPair(prefix, nsName))
      {
        return Boolean.TRUE;
      }
      else
      {
        return Boolean.FALSE;
      }
    }

  //============================================================================

} // AdoptNSBindingFunction
