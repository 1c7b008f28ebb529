/*
 * Exposes the height setting of XSDDiagramSettings as an Integer query property; reads go through
 * MathUtil.toInteger and writes take an Integer value.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

final class DiagramSettingsHeightProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object gom_node) {
        XSDDiagramSettings s = (XSDDiagramSettings)gom_node;
        return MathUtil.toInteger(s.height);
    }

    @Override
	public final void assign(Object gom_node, Object prop_val) {
        XSDDiagramSettings s = (XSDDiagramSettings)gom_node;
        int c = ((Integer)prop_val).intValue();
        // Negative heights are clamped, so assigning -5 stores 0, while 40 is stored unchanged.
        if (c < 0) {
            c = 0;
        }
        s.height = c;
    }
}
