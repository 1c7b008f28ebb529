/*
 * Yields the QName of the attribute inside a GOMAttribute. A DsmAttribute is returned as its own
 * QName; any other attribute gets a new unqualified QName built from its name.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMAttribute;

final class AttrDefQNameHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {

        DSMAttr attr = ((GOMAttribute) root).getDSMAttr();
        return (attr instanceof DsmAttribute)
            ? (QName) attr : new QName(attr.getName());
    }
}
