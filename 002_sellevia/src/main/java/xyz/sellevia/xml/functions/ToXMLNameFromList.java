/*
 * Formats a namespace URI and local name in the current form, relative to context elements given
 * as an Enumeration. MathUtil.toArray turns the Enumeration into the array that
 * XmlDocumentSet.formatName takes.
 */
package xyz.sellevia.xml.functions;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.xml.XmlDocumentSet;

final class ToXMLNameFromList extends XMLNameFunctions
{
  //============================================================================

  // fixed args: 0 - namespace URI, 1 - local name, 2 - ctx elements
  // form: current
  @Override
  public final Object evaluate(QueryState qState)
  throws SelleViaException
  {
    GOMContext    gomCtx = (GOMContext) qState.currentContext();
    XmlDocumentSet xds = (XmlDocumentSet) gomCtx.getDSM();

    // form is taken before the arguments are evaluated
    int form = currentForm;

    // Both strings are trimmed, so " urn:a " is formatted as "urn:a"; a null string stops here
    // with a NullPointerException.
    String uri = ((String) args[0].evaluate(qState)).trim();
    String ln  = ((String) args[1].evaluate(qState)).trim();

    Enumeration en = (Enumeration) args[2].evaluate(qState);

    return
      xds.formatName(form, uri, ln, MathUtil.toArray(en));
  }

  //============================================================================

} // class ToXMLNameFromList
