/*
 * Renders bullet choices as labels from PageConstants.bulletLabels, adding a shape icon only for
 * values found in PageConstants.numberValues. The position found becomes the icon's shape style,
 * and the icon's color follows whether the combo is enabled. One ShapeIcon is shared by all cells
 * and reconfigured on each call.
 */
package xyz.sellevia.contextmenu;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.metal.MetalLookAndFeel;

import xyz.sellevia.element.PageConstants;
import xyz.sellevia.util.MathUtil;

final class SwatchCellRenderer extends DefaultListCellRenderer
{
	private JComboBox combo;
	private xyz.sellevia.renderer.ShapeIcon swatch;

	private int[] values = { 3 };
	
	SwatchCellRenderer(JComboBox component)
	{
		combo = component;
		swatch = new xyz.sellevia.renderer.ShapeIcon(15, 15);
	}
	
	final void setValues(int[] values) { this.values = values; }
	
	public Component getListCellRendererComponent(JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		// Non-Integer values fall back to the first configured value, which is 3 until setValues
		// runs.
		int i = (value instanceof Integer)
			? ((Integer)value).intValue() : values[0];
		
		super.getListCellRendererComponent(list,
			PageConstants.bulletLabels[i],
			index,
			isSelected,
			cellHasFocus);
		
		int type;
		
		// Example: if numberValues holds i at position 2, the swatch uses shape style 2. A
		// negative result, meaning i is absent, clears the icon.
		if ((type = MathUtil.indexOf(
			PageConstants.numberValues,
			i)) >= 0)
		{
			swatch.setShapeStyle(type);
			swatch.setColor(combo.isEnabled()
				? MetalLookAndFeel
					.getControlTextColor()
				: MetalLookAndFeel
					.getControlDisabled());
			setIcon(swatch);
			setIconTextGap(1);
		}
		else
			setIcon(null);
	
		return this;
	}
}
