/*
 * Reads and writes the parent of an XSDConstraint for queries; assign casts the value to
 * XSDConstraint, so a value of another type throws ClassCastException, while null clears the
 * parent.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ConstraintParentProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDConstraint c = (XSDConstraint)node;
        return c.parent;
    }

    @Override
	public final void assign(Object node, Object val) {
        XSDConstraint c = (XSDConstraint)node;
        c.parent = (XSDConstraint)val;
    }
}
