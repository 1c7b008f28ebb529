/*
 * Exposes the test string of an XSDAlternative as a property, storing null in place of any value
 * StringUtil.hasText rejects, so blank tests read back as null.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.StringUtil;

final class AlternativeTestHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAlternative)target).test;
  }
  
  public final void assign(Object target, Object value)
  {
    String test = (String) value;
    ((XSDAlternative)target).test = StringUtil.hasText(test)? test : null;
  }
}
