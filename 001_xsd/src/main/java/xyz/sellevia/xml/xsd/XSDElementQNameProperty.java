package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;
import xyz.sellevia.xml.QName;

/**
 * FlexQuery accessor for qname. Any value other than a QName or null throws ClassCastException.
 */
final class XSDElementQNameProperty extends PropertyHandler {
    @Override
	public final Object getValue(QueryContext context, Object node) {
        XSDElement e = (XSDElement)node;
        return e.qname;
    }

    @Override
	public final void setValue(Object node, Object val) {
        XSDElement e = (XSDElement)node;
        e.qname = (QName)val;
    }
}
