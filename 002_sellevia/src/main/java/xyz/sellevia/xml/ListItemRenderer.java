/*
 * Renders catalog list entries with a fixed-size icon and a one-pixel icon gap, emphasizing the
 * row whose index equals the owning dialog's defaultIndex.
 */
package xyz.sellevia.xml;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import xyz.sellevia.util.FixedSizeIcon;
import xyz.sellevia.util.StyledLabelUI;

final class ListItemRenderer extends DefaultListCellRenderer {

	private Icon icon = new FixedSizeIcon();

	private StyledLabelUI listUI = new StyledLabelUI();

	private CatalogListDialog owner;

	ListItemRenderer(CatalogListDialog owner) {
		this.owner = owner;
		setUI(listUI);
	}

	@Override
	public final Component getListCellRendererComponent(
			JList list, final Object item, final int index,
			final boolean isSelected, final boolean hasFocus) {
		// A null item is shown as '???'. The single renderer instance is reconfigured and returned
		// for every row.
		Object item2 = (item == null) ? "???" : item;
		super.getListCellRendererComponent(list, item2, index, isSelected,
				hasFocus);
		setIcon(icon);
		setIconTextGap(1);
		listUI.setEmphasized(index == owner.defaultIndex);
		return this;
	}

}
