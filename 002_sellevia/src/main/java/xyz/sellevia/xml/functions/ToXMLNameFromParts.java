/*
 * Formats a namespace URI and local name in the current form, relative to the GOMContext's context
 * element or a passed element, via XmlDocumentSet.formatName.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.XmlDocumentSet;

final class ToXMLNameFromParts extends XMLNameFunctions
{
  //============================================================================

  // 'form' -- current; 0 - namespace URI, 1 - local name, 2 -- context elem
  @Override
  public final Object evaluate(QueryState qState)
  throws SelleViaException
  {
    GOMContext     gomCtx = (GOMContext) qState.currentContext();
    XmlDocumentSet xds    = (XmlDocumentSet) gomCtx.getDSM();

    String uri = ((String) args[0].evaluate(qState)).trim();
    String ln  = ((String) args[1].evaluate(qState)).trim();

    // An argCount of 2 marks the signature without a context element argument.
    GOMElement ctxElem = (argCount == 2) ? gomCtx.getContextElement() :
                                      (GOMElement) args[2].evaluate(qState);

    // currentForm is read only after all arguments are evaluated, so a form change made during
    // their evaluation applies to this call.
    return xds.formatName(currentForm, uri, ln, ctxElem);
  }

  //============================================================================

} // class ToXMLNameFromParts
