/*
 * Renders each DSM type list entry with the default label look plus one shared fixed-size icon and
 * a one-pixel icon-text gap.
 */
package xyz.sellevia.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import xyz.sellevia.util.FixedSizeIcon;

final class DsmTypeCellRenderer extends DefaultListCellRenderer {
	private Icon icon;

	DsmTypeCellRenderer(NewTemplateDialog dialog) {
		this.icon = new FixedSizeIcon();
	}

	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
		// The superclass sets text and selection colours first; the icon is then set on the same
		// reused label.
		super.getListCellRendererComponent(list, value, index, selected, focused);
		setIcon(icon);
		setIconTextGap(1);
		return this;
	}
}
