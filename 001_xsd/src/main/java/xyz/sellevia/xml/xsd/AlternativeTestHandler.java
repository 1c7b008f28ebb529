package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;
import xyz.sellevia.util.StringUtil;

final class AlternativeTestHandler extends PropertyHandler
{
  public final Object getValue(QueryContext ctx, Object target)
  {
    return ((XSDAlternative)target).test;
  }
  
  /**
   * Values that StringUtil.hasText rejects are stored as null, so a present test always has text.
   */
  public final void setValue(Object target, Object value)
  {
    String test = (String) value;
    ((XSDAlternative)target).test = StringUtil.hasText(test)? test : null;
  }
}
