/*
 * Gets and sets the XSDType of an XSDAlternative; assign casts the value, so anything but an
 * XSDType or null throws ClassCastException.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class AlternativeTypeHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAlternative)target).type;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDAlternative)target).type = (XSDType) value;
  }
}
