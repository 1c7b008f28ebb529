/*
 * Gets and sets the namespaces array of an XSDAttributeWildcard; an assigned null or zero-length
 * array is stored as null, so the field is always either null or non-empty.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class WildcardNamespacesHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAttributeWildcard)target).namespaces;
  }
  
  public final void assign(Object target, Object value)
  {
    String[] namespaces = (String[]) value;
    ((XSDAttributeWildcard)target).namespaces = (namespaces == null ||
      namespaces.length <= 0)?
      null : namespaces;
  }
}
