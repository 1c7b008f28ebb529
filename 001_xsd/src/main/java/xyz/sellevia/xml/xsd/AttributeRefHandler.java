package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

/**
 * Maps the attribute's ref. The setter requires an XSDGlobalAttribute or null.
 */
final class AttributeRefHandler extends PropertyHandler
{
  public final Object getValue(QueryContext ctx, Object target)
  {
    return ((XSDAttribute)target).ref;
  }
  
  public final void setValue(Object target, Object value)
  {
    ((XSDAttribute)target).ref = (XSDGlobalAttribute) value;
  }
}
