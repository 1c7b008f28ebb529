/*
 * Reads and writes the referenced constraint of an XSDConstraint for queries; assign casts the
 * value to XSDConstraint, so other types throw ClassCastException, while null clears the
 * reference.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ConstraintRefProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDConstraint c = (XSDConstraint)node;
        return c.ref;
    }

    @Override
	public final void assign(Object node, Object val) {
        XSDConstraint c = (XSDConstraint)node;
        c.ref = (XSDConstraint)val;
    }
}
