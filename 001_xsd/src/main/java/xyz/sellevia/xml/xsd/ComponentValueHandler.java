/*
 * Exposes the value string of an XSDComponent, storing null whenever StringUtil.hasText rejects
 * the assigned text, so empty values read back as null.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.StringUtil;

final class ComponentValueHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDComponent)target).value;
  }
  
  public final void assign(Object target, Object value)
  {
    String text = (String) value;
    ((XSDComponent)target).value = StringUtil.hasText(text)? text : null;
  }
}
