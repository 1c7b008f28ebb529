/*
 * Returns the attrList Vector of an XSDType, creating an empty one on first access so the returned
 * list is never null.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeEnclosingGroupsHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    XSDType xType = (XSDType) target;
    if (xType.attrList == null)
      xType.attrList = new Vector();
    return xType.attrList;
  }
}
