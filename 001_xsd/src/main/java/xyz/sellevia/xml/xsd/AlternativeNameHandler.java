/*
 * Reads and writes the typeQName of an XSDAlternative for the flexquery property layer; any target
 * that is not an XSDAlternative makes the cast throw ClassCastException.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.xml.QName;

final class AlternativeNameHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDAlternative)target).typeQName;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDAlternative)target).typeQName = (QName) value;
  }
}
