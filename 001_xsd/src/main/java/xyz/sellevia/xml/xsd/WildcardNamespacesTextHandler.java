/*
 * Presents the namespaces array of an XSDAttributeWildcard as one space-separated string, and
 * parses such a string back into the array.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.StringUtil;

final class WildcardNamespacesTextHandler extends PropertyHandler
{
  public final Object compute(QueryState ctx, Object target)
  {
    XSDAttributeWildcard wildcard = (XSDAttributeWildcard) target;
    String[] namespaces;
    // A null array reads as null; otherwise the entries are joined with a single space between
    // them, so {a, b} becomes "a b".
    if ((namespaces = wildcard.namespaces) != null)
      return StringUtil.join(namespaces, ' ');
    else
      return null;
  }
  
  // sets namespaces from a space-separated list
  public final void assign(Object target, Object value)
  {
    XSDAttributeWildcard wildcard = (XSDAttributeWildcard) target;
    // There is no empty-to-null step here, unlike the array handler: if the split yields no
    // pieces, the field gets a zero-length array.
    wildcard.namespaces = (String[]) StringUtil.splitNonEmpty((String) value, ' ').toArray(new String[0]);
  }

}
