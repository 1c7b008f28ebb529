/*
 * Gets and sets the QName name of an XSDComponent; assign casts, so a value that is not a QName
 * throws ClassCastException.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.xml.QName;

final class ComponentNameHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDComponent)target).name;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDComponent)target).name = (QName) value;
  }

}
