/*
 * Query property handler that casts the element reference directly to XmlElement and returns its
 * value string.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class StringValueHandler extends PropertyHandler {
	@Override
	public final Object compute(QueryState ctx, Object elemRef) {
		return ((XmlElement) elemRef).getValueString();
	}
}
