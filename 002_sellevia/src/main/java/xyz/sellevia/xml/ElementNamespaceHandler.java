/*
 * Yields the namespace URI field of an XmlElement's QName unchanged; the root must be an
 * XmlElement.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ElementNamespaceHandler extends PropertyHandler {
    @Override
    public final Object compute(QueryState qs, Object root) {
        return ((XmlElement) root).getQName().namespaceURI;
    }

}
