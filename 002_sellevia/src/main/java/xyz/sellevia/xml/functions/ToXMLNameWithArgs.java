/*
 * Formats a namespace URI and local name in the current form, relative to an explicit Object[] of
 * context elements. The class extends StringFunction directly rather than XMLNameFunctions, so it
 * reaches the shared form through the qualified static field.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.XmlDocumentSet;

final class ToXMLNameWithArgs extends StringFunction
{
  //============================================================================

  // 0 - namespace URI, 1 - local name, 2 - ctx elems array
  // form: implied - current
  @Override
  public final Object evaluate(QueryState qState)
  throws SelleViaException
  {
    GOMContext     gomCtx = (GOMContext) qState.currentContext();
    XmlDocumentSet xds    = (XmlDocumentSet) gomCtx.getDSM();

    // form is taken before the arguments are evaluated
    int form = XMLNameFunctions.currentForm;

    // Both strings are trimmed before formatting; for instance, a local name " item " is passed on
    // as "item".
    String uri = ((String) args[0].evaluate(qState)).trim();
    String ln  = ((String) args[1].evaluate(qState)).trim();

    Object[] ctxElems = (Object[]) args[2].evaluate(qState);

    return xds.formatName(form, uri, ln, ctxElems);
  }

  //============================================================================

} // class ToXMLNameWithArgs
