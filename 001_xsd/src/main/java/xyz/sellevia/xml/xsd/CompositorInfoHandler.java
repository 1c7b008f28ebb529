/*
 * Read-only property returning the children collection of an XSDCompositor as stored, without
 * creating it when it is null.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class CompositorInfoHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDCompositor)target).children;
  }
}
