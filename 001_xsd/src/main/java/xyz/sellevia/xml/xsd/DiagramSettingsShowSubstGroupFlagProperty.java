/*
 * Presents the showSubstGroup enum of XSDDiagramSettings as a Boolean query property, so the
 * three-way setting can be read and written as a yes/no flag.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class DiagramSettingsShowSubstGroupFlagProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object gom_node) {
        XSDDiagramSettings s = (XSDDiagramSettings)gom_node;
        // Only ALWAYS reads as true; NONE and any other constant read as false.
        return (s.showSubstGroup == XSDDiagramSettings.ShowSubstGroup.ALWAYS)? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
	public final void assign(Object gom_node, Object prop_val) {
        XSDDiagramSettings s = (XSDDiagramSettings)gom_node;
        // True selects ALWAYS and false selects NONE, so assigning a Boolean can never produce any
        // other constant.
        s.showSubstGroup = (((Boolean)prop_val).booleanValue())? XSDDiagramSettings.ShowSubstGroup.ALWAYS : XSDDiagramSettings.ShowSubstGroup.NONE;
    }
}
