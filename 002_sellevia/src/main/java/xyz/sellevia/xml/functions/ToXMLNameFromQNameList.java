/*
 * Formats a QName in the current form, relative to context elements supplied as an Enumeration.
 * MathUtil.toArray converts them into the array that XmlDocumentSet.formatQName takes.
 */
package xyz.sellevia.xml.functions;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;

final class ToXMLNameFromQNameList extends XMLNameFunctions
{
  //============================================================================

  // fixed args: 0 - qName, 1 - context elements (Enumeration)
  // form: current
  @Override
  public final Object evaluate(QueryState qState)
  throws SelleViaException
  {
    GOMContext     gomCtx = (GOMContext) qState.currentContext();
    XmlDocumentSet xds    = (XmlDocumentSet) gomCtx.getDSM();

    // form is taken before the arguments are evaluated
    int form = currentForm;

    QName qName = (QName) args[0].evaluate(qState);

    // The Enumeration type comes from contextElementsArrayKey, which is declared with ENUMERATION.
    Enumeration en = (Enumeration) args[1].evaluate(qState);

    // The form used is the one copied on entry, even if evaluating the arguments changed
    // currentForm.
    return xds.formatQName(form, qName, MathUtil.toArray(en));
  }

  //============================================================================

} // class ToXMLNameFromQNameList
