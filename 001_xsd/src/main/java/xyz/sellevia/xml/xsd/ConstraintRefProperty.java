package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

/**
 * FlexQuery accessor for ref. Any value other than an XSDConstraint or null throws
 * ClassCastException.
 */
final class ConstraintRefProperty extends PropertyHandler {
    @Override
	public final Object getValue(QueryContext context, Object node) {
        XSDConstraint c = (XSDConstraint)node;
        return c.ref;
    }

    @Override
	public final void setValue(Object node, Object val) {
        XSDConstraint c = (XSDConstraint)node;
        c.ref = (XSDConstraint)val;
    }
}
