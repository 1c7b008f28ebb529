/*
 * Renders a Style, a String or any other cell value: each call lets the default renderer set text,
 * colors and border, adds a 2-pixel left gap, then picks icon, emphasis, outline and a tool tip
 * shown only when the text is clipped.
 */
package xyz.sellevia.renderer;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import xyz.sellevia.element.Style;
import xyz.sellevia.ui.IconPaths;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.CompositeBorder;
import xyz.sellevia.util.StyledLabelUI;
import xyz.sellevia.util.SwingUtils;

/**
 * This class provides specialized rendering of styles and text items in a table.
 */
public class ItemTableCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * Indexed by style type plus one; index 0 is the icon for String cells.
	 */
	private Icon[] icons;
	private StyledLabelUI textRenderer = null;
	private boolean selectionHighlight;
	private CompositeBorder borders;
	
	public ItemTableCellRenderer(TemplateFrame app, boolean selectionHighlight)
	{
		textRenderer = new StyledLabelUI();
		setUI(textRenderer);
		
		// When false, focus never reaches the default renderer, so focused cells get no focus
		// border.
		this.selectionHighlight = selectionHighlight;
		borders = new CompositeBorder(new Border[] { null, BorderFactory.createEmptyBorder(0, 2, 0, 0) });

		String[] iconIds = IconPaths.STYLE_ICONS;
		icons = new Icon[7];
		for (int i=0; i<7; i++)
		{
			icons[i] = app.getMessages().getIcon(IconPaths.STYLE_ICONS[i]);
		}
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component renderer = super.getTableCellRendererComponent(table, value, 
			isSelected, hasFocus & selectionHighlight, row, column);
		// The default renderer sets a new border on every call, so it is put into slot 0 of the
		// composite each time before the composite is reinstalled.
		borders.setBorder(0, getBorder());
		setBorder(borders);
		
		if (value instanceof Style)
		{
			Style style = (Style) value;
			setIcon(icons[style.getType() + 1]);
			textRenderer.setEmphasized(style.isEnabled());
			textRenderer.setOutlined(false);
			
			Rectangle rect = table.getCellRect(row, column, false);
			// Narrowing the cell by 4 pixels makes nearly full text count as clipped too.
			rect.width -= 4;
			setToolTipText(SwingUtils.isTextClipped(this, rect) ? style.getName() : null);
		}
		else if (value instanceof String)
		{
			setIcon(icons[0]);
			textRenderer.setEmphasized(false);
			textRenderer.setOutlined(true);
			
			Rectangle rect = table.getCellRect(row, column, false);
			rect.width -= 4;
			setToolTipText(SwingUtils.isTextClipped(this, rect) ? (String) value : null);
		}
		else
		{
			setIcon(null);
			textRenderer.setEmphasized(false);
			textRenderer.setOutlined(false);
			setToolTipText(null);
		}
		// Colors follow only the selection state.
		if (isSelected)
		{
		     setForeground(table.getSelectionForeground());
		     setBackground(table.getSelectionBackground());
		}
		else
		{
		     setForeground(table.getForeground());
		     setBackground(table.getBackground());
		}
		return renderer;
	}
}
