package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class InheritedHandler extends PropertyHandler
{
  public final Object getValue(QueryContext ctx, Object target)
  {
    return ((XSDGroupMember)target).inherited? Boolean.TRUE : Boolean.FALSE;
  }
  
  /**
   * The value is unboxed, so a null value throws NullPointerException.
   */
  public final void setValue(Object target, Object value)
  {
    ((XSDGroupMember)target).inherited = ((Boolean)value).booleanValue();
  }
}
