package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Yields the fullName field, the prefixed name. The value must be a QName.
 */
final class QualifiedNameHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object value) {
        return ((QName) value).fullName;
    }
}
