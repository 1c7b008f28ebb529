/*
 * Presents contentKind as a Boolean that is true only when it is the very same instance as the
 * literal "mixed"; assign stores the literal "mixed" or "complex".
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class MixedContentHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDType)target).contentKind == "mixed"? 
      Boolean.TRUE : Boolean.FALSE;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDType)target).contentKind = ((Boolean)value).booleanValue()?
      "mixed" : "complex";
  }
}
