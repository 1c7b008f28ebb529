/*
 * Maps the inherited boolean of an XSDGroupMember to Boolean objects; assign unboxes the value, so
 * a null value throws NullPointerException.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class InheritedHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDGroupMember)target).inherited? Boolean.TRUE : Boolean.FALSE;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDGroupMember)target).inherited = ((Boolean)value).booleanValue();
  }
}
