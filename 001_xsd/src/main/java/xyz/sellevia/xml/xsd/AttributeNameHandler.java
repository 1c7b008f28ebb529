/*
 * Reads and writes the plain String name of an XSDAttribute; unlike the label handlers, blank
 * strings are stored as given.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class AttributeNameHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAttribute)target).name;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDAttribute)target).name = (String) value;
  }
}
