/*
 * Gets and sets the group field of an XSDAttributeGroupAbnormality, casting any assigned value to
 * XSDAttributeGroup.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class AttributeGroupRefHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAttributeGroupAbnormality)target).group;
  }
  public final void assign(Object target, Object value)
  {
    ((XSDAttributeGroupAbnormality)target).group = (XSDAttributeGroup) value;
  }
}
