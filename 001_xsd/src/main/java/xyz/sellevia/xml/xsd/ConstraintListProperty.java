package xyz.sellevia.xml.xsd;

import java.util.Vector;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

/**
 * Creates the list on first read, so the result is never null.
 */
final class ConstraintListProperty extends PropertyHandler {
    @Override
	public final Object getValue(QueryContext context, Object node) {
        XSDConstraint c = (XSDConstraint)node;
        if (c.list == null) {
            c.list = new Vector<>();
        }
        return c.list;
    }
}
