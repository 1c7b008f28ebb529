/*
 * Presents the showSubstGroup enum of XSDDiagramSettings as a lower-case string query property;
 * reading ALWAYS yields "always".
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class DiagramSettingsShowSubstGroupNameProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object gom_node) {
        XSDDiagramSettings s = (XSDDiagramSettings)gom_node;
        return s.showSubstGroup.toString().toLowerCase();
    }

    @Override
	public final void assign(Object gom_node, Object prop_val) {
        XSDDiagramSettings s = (XSDDiagramSettings)gom_node;
        try {
            // The name is upper-cased before the lookup, so "always" and "Always" both select
            // ALWAYS; a null or non-String value also lands in the catch and leaves the setting
            // unchanged.
            s.showSubstGroup = XSDDiagramSettings.ShowSubstGroup.valueOf(((String)prop_val).toUpperCase());
        } catch (Exception e) {
            // unrecognized value: the current setting stays
        }
    }
}
