/*
 * Formats a QName as a name in the current form, relative to either the GOMContext's context
 * element or an explicitly passed element, using XmlDocumentSet.formatQName. It backs the one- and
 * two-argument qName signatures of both "toXMLName" and "makeQualifiedName".
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.XmlDocumentSet;

final class MakeQualifiedNameFunction extends XMLNameFunctions
{
  //============================================================================

  // form: current
  @Override
  public final Object evaluate(QueryState qState)
  throws SelleViaException
  {
    GOMContext     gomCtx = (GOMContext) qState.currentContext();
    XmlDocumentSet xds    = (XmlDocumentSet) gomCtx.getDSM();

    QName name = (QName) args[0].evaluate(qState);

    GOMElement ctxElem = (argCount == 1) ? gomCtx.getContextElement() :
                                           (GOMElement) args[1].evaluate(qState);

    // currentForm is read after the arguments are evaluated, so a form change made while
    // evaluating them already applies to this call.
    return(xds.formatQName(currentForm, name, ctxElem));
  }

  //============================================================================

} // class MakeQualifiedNameFunction
