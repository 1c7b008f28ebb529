/*
 * Exposes XSDType.abstractFlag as a Boolean; assign unboxes the value, so it must be a non-null
 * Boolean or a NullPointerException follows.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeFlagHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDType)target).abstractFlag? Boolean.TRUE : Boolean.FALSE;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDType)target).abstractFlag = ((Boolean)value).booleanValue();
  }
}
