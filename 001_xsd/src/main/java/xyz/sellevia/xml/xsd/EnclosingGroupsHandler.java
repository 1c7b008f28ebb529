/*
 * Returns the enclosingGroups Vector of an XSDGroupMember, creating and storing an empty one on
 * first read so callers can add to it without a null check.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class EnclosingGroupsHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    XSDGroupMember groupMember = (XSDGroupMember) target;
    if (groupMember.enclosingGroups == null)
      groupMember.enclosingGroups = new Vector();
    return groupMember.enclosingGroups;
  }
}
