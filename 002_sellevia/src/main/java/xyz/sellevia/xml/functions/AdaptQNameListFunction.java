/*
 * Resolves a QName against context elements supplied as an Enumeration, converting them with
 * MathUtil.toArray into the array form that the DSM's resolveQName takes.
 */
package xyz.sellevia.xml.functions;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.xml.QName;
import xyz.sellevia.xml.QNameProperty;
import xyz.sellevia.xml.XmlDocumentSet;

final class AdaptQNameListFunction extends QNameProperty
{
  //============================================================================

    @Override
    public final Object evaluate(QueryState qState)
    throws SelleViaException
    {
      GOMContext gomCtx = (GOMContext) qState.currentContext();
      XmlDocumentSet xds = (XmlDocumentSet) gomCtx.getDSM();

      QName qName = (QName) args[0].evaluate(qState);

      // Argument 1 is registered with contextElementsArrayKey, whose ENUMERATION value type makes
      // this cast match.
      Enumeration en = (Enumeration) args[1].evaluate(qState);

      return xds.resolveQName(qName, MathUtil.toArray(en));
    }

  //============================================================================

} // AdaptQNameListFunction
