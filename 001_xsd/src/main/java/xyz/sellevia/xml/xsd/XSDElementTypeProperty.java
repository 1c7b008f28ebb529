package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

/**
 * FlexQuery accessor for type. Values must be an XSDType or null.
 */
final class XSDElementTypeProperty extends PropertyHandler {
    @Override
	public final Object getValue(QueryContext context, Object node) {
        XSDElement e = (XSDElement)node;
        return e.type;
    }

    @Override
	public final void setValue(Object node, Object val) {
        XSDElement e = (XSDElement)node;
        e.type = (XSDType)val;
    }
}
