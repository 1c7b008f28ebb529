/*
 * Query property handler that casts the element reference directly to XmlElement and returns its
 * text content, letting DSMException propagate.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ValueHandler extends PropertyHandler {
	@Override
	public final Object compute(QueryState ctx, Object elemRef) throws DSMException {
		return ((XmlElement) elemRef).getTextContent();
	}
}
