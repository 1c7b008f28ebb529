/*
 * Gets and sets the disallowed array of an XSDAttributeWildcard; an assigned null or zero-length
 * array is stored as null, so the field is always either null or non-empty.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class WildcardDisallowedHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAttributeWildcard)target).disallowed;
  }
  
  public final void assign(Object target, Object value)
  {
    String[] disallowed = (String[]) value;
    ((XSDAttributeWildcard)target).disallowed = (disallowed == null ||
      disallowed.length <= 0)?
      null : disallowed;
  }
}
