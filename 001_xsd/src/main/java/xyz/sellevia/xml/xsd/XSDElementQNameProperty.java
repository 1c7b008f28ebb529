/*
 * Reads and writes the qualified name of an XSDElement for queries; assign casts the value to
 * QName, so other types throw ClassCastException, while null clears it.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.xml.QName;

final class XSDElementQNameProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object node) {
        XSDElement e = (XSDElement)node;
        return e.qname;
    }

    @Override
	public final void assign(Object node, Object val) {
        XSDElement e = (XSDElement)node;
        e.qname = (QName)val;
    }
}
