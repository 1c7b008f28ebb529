/*
 * Builds a name in an explicitly requested form from a namespace URI and local name, relative to
 * either the GOMContext's context element or a passed element. resolve parses a constant form once
 * into fixedForm; evaluate reuses that value or parses the form on each call, then trims both
 * strings and calls XmlDocumentSet.formatName.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.xml.XmlDocumentSet;

final class ToXMLNameFormParts extends XMLNameFunctions
{
  //============================================================================

  private int fixedForm;  // -1 if form arg not constant

  //============================================================================

    // fixed args: 0 - form, 1 - namespace URI, 2 - local name, 3 - ctx elem
    // returns 'this'
    @Override
    public final FlexQuery resolve(QueryState     qState,
                                   GOMElementType elemType)
    throws FlexQueryException
    {
      fixedForm = evaluateForm(qState, args[0]);

      return(this);
    }

    // fixed args: 0 - form, 1 - namespace URI, 2 - local name, 3 - ctx elem
    @Override
    public final Object evaluate(QueryState qState)
    throws SelleViaException
    {
      GOMContext     gomCtx = (GOMContext) qState.currentContext();
      XmlDocumentSet xds    = (XmlDocumentSet) gomCtx.getDSM();

      // A non-constant form is parsed on each call, and an unknown form name makes parseForm throw
      // a FlexQueryException before anything is formatted.
      int form = (fixedForm >= 0) ? fixedForm : parseForm(qState, args[0]);

      String uri = ((String) args[1].evaluate(qState)).trim();
      String ln  = ((String) args[2].evaluate(qState)).trim();

      // Three arguments mean the signature without a context element was matched, so the
      // GOMContext's own context element is used instead.
      GOMElement ctxElem = (argCount == 3) ? gomCtx.getContextElement() :
                                      (GOMElement) args[3].evaluate(qState);

      return xds.formatName(form, uri, ln, ctxElem);
    }

  //============================================================================

} // class ToXMLNameFormParts
