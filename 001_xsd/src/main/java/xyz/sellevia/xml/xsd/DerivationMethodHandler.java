/*
 * Reads the derivation of an XSDType and sets it through String.intern, so equal strings share one
 * instance and can be compared by reference; a null value is stored as "extension".
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class DerivationMethodHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDType)target).derivation;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDType)target).derivation = value != null? 
      ((String)value).intern() : "extension";
  }
}
