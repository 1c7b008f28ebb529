/*
 * Query property handler that unwraps a GOMElement to its XmlElement and returns that element's
 * QName object itself.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;

final class QNameHandler extends PropertyHandler {
	@Override
	public final Object compute(QueryState ctx, Object elemRef) {
		XmlElement xelem = (XmlElement) ((GOMElement) elemRef).getDSMElement();
		return (xelem.getQName());
	}
}
