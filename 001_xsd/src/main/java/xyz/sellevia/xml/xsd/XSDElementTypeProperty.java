/*
 * Reads and writes the type of an XSDElement for queries; assign casts the value to XSDType, so
 * other types throw ClassCastException, while null clears it.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class XSDElementTypeProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDElement e = (XSDElement)node;
        return e.type;
    }

    @Override
	public final void assign(Object node, Object val) {
        XSDElement e = (XSDElement)node;
        e.type = (XSDType)val;
    }
}
