package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

/**
 * Defines only getValue and returns the info field as stored.
 */
final class ComponentInfoHandler extends PropertyHandler
{
  public final Object getValue(QueryContext ctx, Object target)
  {
    return ((XSDComponent)target).info;
  }
}
