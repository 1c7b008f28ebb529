/*
 * Yields an XmlElement's QName object, so queries can then read its namespace, local name, prefix
 * and full name properties.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ElementQNameHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {
        return ((XmlElement) root).getQName();
    }
}
