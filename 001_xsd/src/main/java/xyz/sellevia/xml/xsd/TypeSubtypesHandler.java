package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

final class TypeSubtypesHandler extends PropertyHandler
{
  public final Object getValue(QueryContext ctx, Object target)
  {
    // Creates the assertionList Vector on first read, so the result is never null.
    XSDType xType = (XSDType) target;
    if (xType.assertionList == null)
      xType.assertionList = new Vector();
    return xType.assertionList;
  }
}
