package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;
import xyz.sellevia.util.StringUtil;

final class ComponentLabelHandler extends PropertyHandler
{
  public final Object getValue(QueryContext ctx, Object target)
  {
    return ((XSDComponent)target).label;
  }
  
  /**
   * Values that StringUtil.hasText rejects are stored as null.
   */
  public final void setValue(Object target, Object value)
  {
    String label = (String) value;
    ((XSDComponent)target).label = StringUtil.hasText(label)? label : null;
  }
}
