/*
 * Keeps the default text and colors, adds a 2-pixel left gap through a composite border, and shows
 * the trimmed value text as tool tip only when it is clipped.
 */
package xyz.sellevia.renderer;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import xyz.sellevia.util.CompositeBorder;
import xyz.sellevia.util.SwingUtils;

public class TruncatingCellRenderer extends DefaultTableCellRenderer
{
	private boolean selectionOnly;
	private CompositeBorder borders;
	
	public TruncatingCellRenderer(boolean selectionOnly)
	{
		this.selectionOnly = selectionOnly;
		borders = new CompositeBorder(new Border[] { null, BorderFactory.createEmptyBorder(0, 2, 0, 0) });
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, 
		boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Focus reaches the default renderer only when selectionOnly is true.
		Component renderer = super.getTableCellRendererComponent(table, value, 
			isSelected, hasFocus & selectionOnly, row, column);
		// The default border changes per call, so slot 0 is refreshed before reuse.
		borders.setBorder(0, getBorder());
		setBorder(borders);
		
		String tipText = null;
		if (value != null)
		{
			Rectangle rect = table.getCellRect(row, column, false);
			rect.width -= 4;
			if (SwingUtils.isTextClipped(this, rect))
				tipText = value.toString().trim();
		}
		// A null tip clears one left by an earlier cell.
		setToolTipText(tipText);
		return renderer;
	}
}
