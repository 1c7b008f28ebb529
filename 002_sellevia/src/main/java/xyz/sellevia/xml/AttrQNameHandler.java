/*
 * Yields an attribute's QName: a DsmAttribute is returned as the QName itself, while other
 * attributes get a fresh unqualified QName from their name.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class AttrQNameHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {

        return (root instanceof DsmAttribute)
            ? (QName) root : new QName(((DSMAttr) root).getName());
    }
}
