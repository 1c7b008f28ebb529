/*
 * Reads and writes the string value of an XSDConstraint for queries; assign casts the value to
 * String, so a non-String throws ClassCastException, while null clears it.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ConstraintValueProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDConstraint c = (XSDConstraint)node;
        return c.value;
    }

    @Override
	public final void assign(Object node, Object val) {
        XSDConstraint c = (XSDConstraint)node;
        c.value = (String)val;
    }
}
