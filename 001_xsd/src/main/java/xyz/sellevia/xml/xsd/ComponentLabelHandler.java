/*
 * Exposes the label of an XSDComponent, turning a null or textless string into null on assignment
 * so readers see either real text or null.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.StringUtil;

final class ComponentLabelHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDComponent)target).label;
  }
  
  public final void assign(Object target, Object value)
  {
    String label = (String) value;
    ((XSDComponent)target).label = StringUtil.hasText(label)? label : null;
  }
}
