package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;
import xyz.sellevia.xml.QName;

/**
 * Maps the component's name. The setter requires a QName or null.
 */
final class ComponentNameHandler extends PropertyHandler
{
  public final Object getValue(QueryContext ctx, Object target)
  {
    return ((XSDComponent)target).name;
  }
  
  public final void setValue(Object target, Object value)
  {
    ((XSDComponent)target).name = (QName) value;
  }

}
