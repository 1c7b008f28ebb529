/*
 * Query handler returning a QName value's local name; a non-QName value fails the cast.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class QNameLocalNameHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object value) {
        return ((QName) value).localName;
    }
}
