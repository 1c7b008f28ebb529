/*
 * Yields the raw string value of the attribute inside a GOMAttribute, taken from a DsmAttribute's
 * attribute value or from the toString of any other attribute's value.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.util.StringUtil;

final class AttrDefRawValueHandler extends PropertyHandler {

    @Override
    public final Object compute(QueryState qs, Object root) {

        DSMAttr attr = ((GOMAttribute) root).getDSMAttr();
        if (attr instanceof DsmAttribute) {
            return ((DsmAttribute) attr).getAttributeValue();
        }
        else {
            Object val = attr.getValue();
            // A null value maps to StringUtil.EMPTY rather than null.
            return (val != null) ? val.toString() : StringUtil.EMPTY;
        }
    }
}
