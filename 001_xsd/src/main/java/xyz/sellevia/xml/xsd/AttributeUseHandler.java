package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Maps the attribute's use. A null value sets "optional", because AttributeBox switches on it.
 */
final class AttributeUseHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAttribute)target).use;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDAttribute)target).use = (value != null) ? (String) value : "optional";
  }
}
