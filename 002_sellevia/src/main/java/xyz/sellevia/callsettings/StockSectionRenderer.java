/*
 * Draws each list entry as its stock-section name with an icon chosen by the section's type.
 * Entries that are name-only EmptyRenderContext placeholders are drawn outlined through
 * StyledLabelUI.
 */
package xyz.sellevia.callsettings;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.EmptyRenderContext;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.ui.IconPaths;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.StyledLabelUI;

final class StockSectionRenderer extends DefaultListCellRenderer {

	private StyledLabelUI ui = null;    
	private Icon[] icons;

	StockSectionRenderer(TemplateFrame app) {
		ui = new StyledLabelUI();
		setUI(ui);
		// Icons are stored at the positions listed in TemplateElement.ITEM_TYPE_IDS, so
		// section.getType() indexes them directly; slots not filled stay null and show no icon.
		icons = new Icon[19];
		for (int i = 0; i < 7; i++)
			icons[TemplateElement.ITEM_TYPE_IDS[i]] = app.getMessages().getIcon(IconPaths.ITEM_ICON_PATHS[i]);
	}
	
	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		AbstractStockSection section = (AbstractStockSection) value;
		// The name is passed instead of the section, so the label shows getName() rather than
		// toString().
		super.getListCellRendererComponent(list, section.getName(), index, isSelected, cellHasFocus);
		setIcon(icons[section.getType()]);
		ui.setOutlined(section instanceof EmptyRenderContext);
		return this;
	}

}
