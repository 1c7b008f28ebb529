package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryContext;

/**
 * FlexQuery accessor for global. Values must be an XSDGlobalElement or null, or the cast fails.
 */
final class XSDElementGlobalProperty extends PropertyHandler {
    @Override
	public final Object getValue(QueryContext context, Object node) {
        XSDElement e = (XSDElement)node;
        return e.global;
    }

    @Override
	public final void setValue(Object node, Object val) {
        XSDElement e = (XSDElement)node;
        e.global = (XSDGlobalElement)val;
    }
}
