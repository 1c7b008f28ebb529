/*
 * Yields an attribute's namespace URI, read from the QName field of a DsmAttribute; any other
 * attribute reports StringUtil.EMPTY.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.StringUtil;

final class AttrNamespaceHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {

        return (root instanceof DsmAttribute)
            ? ((QName) root).namespaceURI : StringUtil.EMPTY;
    }
}
