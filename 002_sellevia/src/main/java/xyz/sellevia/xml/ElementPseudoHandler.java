/*
 * Yields the pseudoElement flag of an XmlElement by returning its getBooleanValue result.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class ElementPseudoHandler extends PropertyHandler {
    @Override
    public final Object compute(QueryState qs, Object root) {
        return ((XmlElement) root).getBooleanValue();
    }

}
