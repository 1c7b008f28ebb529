/*
 * Read-only property that returns the attributes field of an XSDAttributeGroup; assign is not
 * overridden here.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class AttributeGroupHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAttributeGroup)target).attributes;
  }
}
