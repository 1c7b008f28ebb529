/*
 * Yields an attribute's local name: the localName field for a DsmAttribute, which is read as a
 * QName, and otherwise the plain DSMAttr name.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class AttrLocalNameHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {

        return (root instanceof DsmAttribute)
            ? ((QName) root).localName : ((DSMAttr) root).getName();
    }
}
