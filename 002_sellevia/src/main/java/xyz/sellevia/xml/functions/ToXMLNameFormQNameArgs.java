/*
 * Formats a QName in an explicitly requested form, relative to an array of context elements.
 * resolve caches a constant form in fixedForm; evaluate uses that value or parses the form on each
 * call, then passes the QName and the Object[] to XmlDocumentSet.formatQName.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;

final class ToXMLNameFormQNameArgs extends XMLNameFunctions
{
  //============================================================================

  private int     fixedForm;  // -1 if form arg not constant

  //============================================================================

    // fixed args: 0 - form,  1 - qName, 2 - context elements array
    // returns 'this'
    @Override
    public final FlexQuery resolve(QueryState     qState,
                                   GOMElementType elemType)
    throws FlexQueryException
    {
      fixedForm = evaluateForm(qState, args[0]);

      return(this);
    }

    // fixed args: 0 - form,  1 - qName, 2 - context elements array
    @Override
    public final Object evaluate(QueryState qState)
    throws SelleViaException
    {
      GOMContext     gomCtx = (GOMContext) qState.currentContext();
      XmlDocumentSet xds    = (XmlDocumentSet) gomCtx.getDSM();

      // For example, a constant form matching NAME_FORMS[1] is stored as 1 during resolve and used
      // here without evaluating argument 0 again.
      int form = (fixedForm >= 0) ? fixedForm : parseForm(qState, args[0]);

      QName qName = (QName) args[1].evaluate(qState);

      // The array comes from an argument registered with contextElementsKey, which is declared as
      // OBJECT_ARRAY.
      Object[] ctxElems = (Object[]) args[2].evaluate(qState);

      return xds.formatQName(form, qName, ctxElems);
    }

  //============================================================================

} // class ToXMLNameFormQNameArgs
