/*
 * Gets and sets the kind string of an XSDCompositor, storing the assigned value unchanged, with no
 * interning or blank check.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class CompositorKindHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    return ((XSDCompositor)target).kind;
  }
  
  public final void assign(Object target, Object value)
  {
    ((XSDCompositor)target).kind = (String) value;
  }
}
