package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;
import xyz.sellevia.xml.QName;

/**
 * FlexQuery accessor for qname. Any value other than a QName or null throws ClassCastException.
 */
final class ConstraintQNameProperty extends PropertyHandler {
    @Override
	public final Object getValue(QueryContext context, Object node) {
        XSDConstraint c = (XSDConstraint)node;
        return c.qname;
    }

    @Override
	public final void setValue(Object node, Object val) {
        XSDConstraint c = (XSDConstraint)node;
        c.qname = (QName)val;
    }
}
