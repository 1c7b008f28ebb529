/*
 * Exposes the field name of an XSDConstraintField as a query property; assign casts the value to
 * String before storing it.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ConstraintFieldNameProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDConstraintField c = (XSDConstraintField)node;
        return c.fieldName;
    }

    @Override
	public final void assign(Object node, Object val) {
        XSDConstraintField c = (XSDConstraintField)node;
        String str = (String)val;
        // Stores the interned string, so equal names share one instance; null clears the name.
        c.fieldName = (str != null)? str.intern() : null;
    }
}
