/*
 * Gets and sets the qname field of an XSDType; assigned values are cast to QName, and null is
 * stored as given.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.xml.QName;

final class TypeBaseNameHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDType)target).qname;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDType)target).qname = (QName) value;
  }
}
