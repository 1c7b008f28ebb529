/*
 * Returns the ownAssertions Vector of an XSDType, creating and storing an empty Vector when the
 * field is null, so the result is never null.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeAssertionsHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    XSDType xType = (XSDType) target;
    if (xType.ownAssertions == null)
      xType.ownAssertions = new Vector();
    return xType.ownAssertions;
  }
}
