/*
 * Exposes the color setting of XSDDiagramSettings as a java.awt.Color query property: compute
 * converts the stored field with XSDDiagramSettings.getColor, and assign stores what setColor
 * makes of the given Color.
 */
package xyz.sellevia.xml.xsd;

import java.awt.Color;

import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;

final class DiagramSettingsColorProperty extends PropertyHandler {
    @Override
	public final Object compute(QueryState context, Object gom_node) {
        XSDDiagramSettings s = (XSDDiagramSettings)gom_node;
        return XSDDiagramSettings.getColor(s.color);
    }

    @Override
	public final void assign(Object gom_node, Object prop_val) {
        XSDDiagramSettings s = (XSDDiagramSettings)gom_node;
        s.color = XSDDiagramSettings.setColor((Color)prop_val);
    }
}
