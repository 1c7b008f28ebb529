/*
 * Gets and sets the ref of an XSDAttribute, the XSDGlobalAttribute it points to, with a cast on
 * assignment.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class AttributeRefHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAttribute)target).ref;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDAttribute)target).ref = (XSDGlobalAttribute) value;
  }
}
