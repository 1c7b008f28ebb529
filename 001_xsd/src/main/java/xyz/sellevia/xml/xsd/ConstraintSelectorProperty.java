/*
 * Reads and writes the selector of an XSDConstraint for queries; assign casts the value to
 * XSDConstraintSelector, so other types throw ClassCastException, while null clears it.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ConstraintSelectorProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDConstraint c = (XSDConstraint)node;
        return c.selector;
    }

    @Override
	public final void assign(Object node, Object val) {
        XSDConstraint c = (XSDConstraint)node;
        c.selector = (XSDConstraintSelector)val;
    }
}
