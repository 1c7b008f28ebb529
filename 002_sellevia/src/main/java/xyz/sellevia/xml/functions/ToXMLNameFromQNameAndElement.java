/*
 * Formats a QName in an explicitly requested form, relative to the GOMContext's context element or
 * to a passed element, via XmlDocumentSet.formatQName. resolve parses a constant form once into
 * fixedForm, and evaluate falls back to parsing it on each call; the shared currentForm is neither
 * read nor changed.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;

final class ToXMLNameFromQNameAndElement extends XMLNameFunctions
{
  //============================================================================

  private int fixedForm;  // -1 if name form arg not constant

  //============================================================================

    // fixed args: 0 - form,  1 - qName, 2 - context element
    // returns 'this'
    @Override
    public final FlexQuery resolve(QueryState     qState,
                                   GOMElementType elemType)
    throws FlexQueryException
    {
      fixedForm = evaluateForm(qState, args[0]);

      return(this);
    }

    // fixed args: 0 - form,  1 - qName, 2 - context element
    @Override
    public final Object evaluate(QueryState qState)
    throws SelleViaException
    {
      GOMContext     gomCtx = (GOMContext) qState.currentContext();
      XmlDocumentSet xds    = (XmlDocumentSet) gomCtx.getDSM();

      // An unknown form name makes parseForm throw a FlexQueryException, which stops the call
      // before any name is formatted.
      int form = (fixedForm >= 0) ? fixedForm : parseForm(qState, args[0]);

      QName qName = (QName) args[1].evaluate(qState);

      // Two arguments, form and qName, mean no context element was passed, so the context's own
      // element is used.
      GOMElement ctxElem = (argCount == 2) ? gomCtx.getContextElement() :
                                            (GOMElement) args[2].evaluate(qState);

      return xds.formatQName(form, qName, ctxElem);
    }

  //============================================================================

} // class ToXMLNameFromQNameAndElement
