/*
 * Gets and sets the excluded array of an XSDAttributeWildcard; null and zero-length arrays are
 * both stored as null, so an empty field always reads as null.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class WildcardExcludedHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAttributeWildcard)target).excluded;
  }
  
  public final void assign(Object target, Object value)
  {
    String[] excluded = (String[]) value;
    ((XSDAttributeWildcard)target).excluded = (excluded == null ||
      excluded.length <= 0)?
      null : excluded;
  }
}
