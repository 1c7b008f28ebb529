/*
 * Yields the local name of an XmlElement's QName; the root must be an XmlElement for the cast to
 * succeed.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ElementLocalNameHandler extends PropertyHandler {
    @Override
    public final Object compute(QueryState qs, Object root) {
        return ((XmlElement) root).getQName().localName;
    }

}
