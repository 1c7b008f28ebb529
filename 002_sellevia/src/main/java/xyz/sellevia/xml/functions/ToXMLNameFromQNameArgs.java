/*
 * Formats a QName in the current form, relative to an explicit array of context elements, by
 * handing both to XmlDocumentSet.formatQName together with the form read on entry.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;

final class ToXMLNameFromQNameArgs extends XMLNameFunctions
{
  //============================================================================

  // fixed args: 0 - qName, 1 - context elements array
  // form: current
  @Override
  public final Object evaluate(QueryState qState)
  throws SelleViaException
  {
    GOMContext     gomCtx = (GOMContext) qState.currentContext();
    XmlDocumentSet xds    = (XmlDocumentSet) gomCtx.getDSM();

    // form is taken before the arguments are evaluated
    int form = currentForm;

    // A setXMLNameForm call inside either argument expression affects only later calls, because
    // the form has already been copied.
    QName qName = (QName) args[0].evaluate(qState);

    // The cast matches contextElementsKey, whose value type is OBJECT_ARRAY.
    Object[] ctxElems = (Object[]) args[1].evaluate(qState);

    return xds.formatQName(form, qName, ctxElems);
  }

  //============================================================================

} // class ToXMLNameFromQNameArgs
