/*
 * Exposes the path of an XSDConstraintSelector as a query property; assign casts the value to
 * String before storing it.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ConstraintSelectorPathProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDConstraintSelector c = (XSDConstraintSelector)node;
        return c.path;
    }

    @Override
	public final void assign(Object node, Object val) {
        XSDConstraintSelector c = (XSDConstraintSelector)node;
        String str = (String)val;
        // The path is interned, so equal paths share one instance; null clears the path instead of
        // being interned.
        c.path = (str != null)? str.intern() : null;
    }
}
