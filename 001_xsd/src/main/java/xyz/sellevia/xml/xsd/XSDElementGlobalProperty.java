/*
 * Reads and writes the global element referenced by an XSDElement; assign casts the value to
 * XSDGlobalElement, so other types throw ClassCastException, while null clears it.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class XSDElementGlobalProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDElement e = (XSDElement)node;
        return e.reference;
    }

    @Override
	public final void assign(Object node, Object val) {
        XSDElement e = (XSDElement)node;
        e.reference = (XSDGlobalElement)val;
    }
}
