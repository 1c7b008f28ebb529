/*
 * Reads and writes the qualified name of an XSDConstraint for queries; assign casts the value to
 * QName, so a non-QName value throws ClassCastException, while null clears the name.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.xml.QName;

final class ConstraintQNameProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDConstraint c = (XSDConstraint)node;
        return c.qname;
    }

    @Override
	public final void assign(Object node, Object val) {
        XSDConstraint c = (XSDConstraint)node;
        c.qname = (QName)val;
    }
}
