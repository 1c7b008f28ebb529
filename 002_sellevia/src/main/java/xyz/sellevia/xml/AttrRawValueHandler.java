/*
 * Yields an attribute's raw value as a string: a DsmAttribute supplies its attribute value
 * directly, and any other DSMAttr has its value converted with toString.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.StringUtil;

final class AttrRawValueHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {

        if (root instanceof DsmAttribute) {
            return ((DsmAttribute) root).getAttributeValue();
        }
        else {
            Object val = ((DSMAttr) root).getValue();
            // A missing value becomes StringUtil.EMPTY rather than null.
            return (val != null) ? val.toString() : StringUtil.EMPTY;
        }
    }
}
