/*
 * Exposes the mainFlag setting of XSDDiagramSettings as a Boolean query property: compute returns
 * Boolean.TRUE or Boolean.FALSE, and assign unboxes the value, which must be a non-null Boolean.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class DiagramSettingsMainFlagProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object gom_node) {
        XSDDiagramSettings s = (XSDDiagramSettings)gom_node;
        return (s.mainFlag)? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
	public final void assign(Object gom_node, Object prop_val) {
        XSDDiagramSettings s = (XSDDiagramSettings)gom_node;
        s.mainFlag = ((Boolean)prop_val).booleanValue();
    }
}
