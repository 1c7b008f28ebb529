/*
 * Returns the facets Vector of an XSDType, first storing a new empty Vector there if the field was
 * null.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeContentsHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    XSDType xType = (XSDType) target;
    if (xType.facets == null)
      xType.facets = new Vector();
    return xType.facets;
  }
}
