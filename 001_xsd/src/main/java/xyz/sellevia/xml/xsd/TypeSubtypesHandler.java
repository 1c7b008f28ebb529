/*
 * Returns the assertionList Vector of an XSDType, creating and storing an empty one when it is
 * missing, so repeated reads give the same list.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class TypeSubtypesHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    XSDType xType = (XSDType) target;
    if (xType.assertionList == null)
      xType.assertionList = new Vector();
    return xType.assertionList;
  }
}
