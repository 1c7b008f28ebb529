package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;
import xyz.sellevia.xml.QName;

/**
 * Reads and writes the qname field. The setter requires a QName or null.
 */
final class TypeBaseNameHandler extends PropertyHandler
{
  public final Object getValue(QueryContext ctx, Object target)
  {
    return ((XSDType)target).qname;
  }
  
  public final void setValue(Object target, Object value)
  {
    ((XSDType)target).qname = (QName) value;
  }
}
