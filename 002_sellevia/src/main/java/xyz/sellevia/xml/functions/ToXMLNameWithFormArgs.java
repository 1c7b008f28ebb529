/*
 * Formats a namespace URI and local name in an explicitly requested form, relative to an explicit
 * Object[] of context elements. Although it extends StringFunction, it uses the static helpers of
 * XMLNameFunctions: resolve caches a constant form in fixedForm, and evaluate reuses it or parses
 * the form on each call before calling XmlDocumentSet.formatName.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.xml.XmlDocumentSet;

final class ToXMLNameWithFormArgs extends StringFunction
{
  //============================================================================

  private int     fixedForm;  // -1 if form arg not constant

  //============================================================================

    // fixed args: 0 - form, 1 - namespaceURI, 2 - localName, 3 - ctx elements
    // returns 'this'
    @Override
    public final FlexQuery resolve(QueryState     qState,
                                   GOMElementType elemType)
    throws FlexQueryException
    {
      // A constant form that names no known form makes resolve fail with a FlexQueryException tied
      // to argument 0.
      fixedForm = XMLNameFunctions.evaluateForm(qState, args[0]);

      return(this);
    }

    // fixed args: 0 - form, 1 - namespaceURI, 2 - localName, 3 - ctx elements
    @Override
    public final Object evaluate(QueryState qState)
    throws SelleViaException
    {
      GOMContext     gomCtx = (GOMContext) qState.currentContext();
      XmlDocumentSet xds    = (XmlDocumentSet) gomCtx.getDSM();

      int form   = (fixedForm >= 0) ? fixedForm : XMLNameFunctions.parseForm(qState, args[0]);

      String uri = ((String) args[1].evaluate(qState)).trim();
      String ln  = ((String) args[2].evaluate(qState)).trim();

      // All four arguments are required here; unlike the single-element variants, there is no
      // fallback to the GOMContext's context element.
      Object[] ctxElems = (Object[]) args[3].evaluate(qState);

      return xds.formatName(form, uri, ln, ctxElems);
    }

  //============================================================================

} // class ToXMLNameWithFormArgs
