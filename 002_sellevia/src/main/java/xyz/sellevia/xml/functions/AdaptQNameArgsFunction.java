/*
 * Resolves a QName against an explicit array of context elements: both arguments are evaluated in
 * order, and the XmlDocumentSet held as the current GOMContext's DSM does the resolution.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.QNameProperty;
import xyz.sellevia.xml.XmlDocumentSet;

final class AdaptQNameArgsFunction extends QNameProperty
{
  //============================================================================

    @Override
    public final Object evaluate(QueryState qState)
    throws SelleViaException
    {
      GOMContext gomCtx = (GOMContext) qState.currentContext();
      XmlDocumentSet xds = (XmlDocumentSet) gomCtx.getDSM();

      QName qName = (QName) args[0].evaluate(qState);

      // Argument 1 is registered with contextElementsKey, whose value type is OBJECT_ARRAY, so
      // this cast to Object[] matches the registration.
      Object[] ctxElems = (Object[]) args[1].evaluate(qState);

      return xds.resolveQName(qName, ctxElems);
    }

  //============================================================================

} // AdaptQNameArgsFunction
