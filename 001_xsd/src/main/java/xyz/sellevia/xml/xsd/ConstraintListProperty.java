/*
 * Query property that returns the list held by an XSDConstraint.
 */
package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ConstraintListProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDConstraint c = (XSDConstraint)node;
        // Creates and stores an empty Vector on first read, so the result is never null and
        // repeated reads return the same list.
        if (c.list == null) {
            c.list = new Vector<>();
        }
        return c.list;
    }
}
