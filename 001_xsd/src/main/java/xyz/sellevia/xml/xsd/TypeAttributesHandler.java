/*
 * Returns the inheritedAssertions Vector of an XSDType, creating an empty one when it is missing
 * so the caller always gets a list it can fill.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeAttributesHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    XSDType xType = (XSDType) target;
    if (xType.inheritedAssertions == null)
      xType.inheritedAssertions = new Vector();
    return xType.inheritedAssertions;
  }
}
