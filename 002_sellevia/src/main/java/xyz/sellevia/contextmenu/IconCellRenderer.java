/*
 * Renders style type choices as a label from PageConstants.styleTypeLabels plus an icon from the
 * owning IconComboEditor. Non-number values, such as null, get a blank label.
 */
package xyz.sellevia.contextmenu;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import xyz.sellevia.element.PageConstants;

final class IconCellRenderer extends DefaultListCellRenderer
{
	private IconComboEditor owner;
	
	IconCellRenderer(IconComboEditor owner)
		{ this.owner = owner; }
	
	public final Component getListCellRendererComponent(JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus)
	{
		if (value instanceof Number)
		{
			int choice = ((Number)value).intValue();
			
			super.getListCellRendererComponent(list,
				PageConstants.styleTypeLabels[choice],
				index,
				isSelected,
				cellHasFocus);
			
			// The icons array is offset by one from the labels: choice 0 shows styleTypeLabels[0]
			// with icons[1]. A choice must stay within 0 to 5 to index the seven icons.
			setIcon(owner.icons[choice+1]);
		}
		else
			super.getListCellRendererComponent(list,
				null,
				index,
				isSelected,
				cellHasFocus);

		return this;
	}
}
