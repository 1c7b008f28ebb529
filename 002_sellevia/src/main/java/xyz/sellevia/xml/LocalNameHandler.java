/*
 * Query property handler that unwraps a GOMElement to its XmlElement and returns the local-name
 * part of its qualified name.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;

final class LocalNameHandler extends PropertyHandler {
	@Override
	public final Object compute(QueryState ctx, Object elemRef) {
		XmlElement xelem = (XmlElement) ((GOMElement) elemRef).getDSMElement();
		QName qname;
		return ((qname = xelem.getQName()).localName);
	}
}
