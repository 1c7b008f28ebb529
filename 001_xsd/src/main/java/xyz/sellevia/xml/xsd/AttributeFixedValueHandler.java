package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Maps the attribute's fixed value. The setter casts, so values must be String or null.
 */
final class AttributeFixedValueHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAttribute)target).fixedValue;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDAttribute)target).fixedValue = (String) value;
  }
}
