/*
 * Read-only property that returns the info field of any XSDComponent target, as stored.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ComponentInfoHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDComponent)target).info;
  }
}
