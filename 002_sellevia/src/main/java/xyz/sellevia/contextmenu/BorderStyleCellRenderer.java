/*
 * Draws each entry of a line style combo box as a blank cell with a horizontal line sample painted
 * over it. getListCellRendererComponent stores the entry's integer code in styleCode, and paint
 * reads it right after, so the two calls must run in that order for each cell. The line color
 * follows whether the owning combo is enabled.
 */
package xyz.sellevia.contextmenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.metal.MetalLookAndFeel;

import xyz.sellevia.renderer.ComponentUtil;

final class BorderStyleCellRenderer extends DefaultListCellRenderer
{
	private JComboBox combo;

	private int[] values = new int[] {0};
	
	private int styleCode;
	
	BorderStyleCellRenderer(JComboBox component)
		{ combo = component; }
	
	final void setValues(int[] values)
		{ this.values = values; }
	
	public final Component getListCellRendererComponent(JList list,
		Object value, int index, boolean isSelected,
		boolean cellHasFocus)
	{
		// A non-Integer value, such as a null selection, falls back to the first configured value,
		// so values must hold at least one element.
		styleCode = (value instanceof Integer)
			? ((Integer)value).intValue() : values[0];
		
		// A single space keeps the cell at normal text height while leaving no label under the
		// drawn line.
		return super.getListCellRendererComponent(list, " ",
			index, isSelected, cellHasFocus);
	}
	
	public final void paint(Graphics g)
	{
		super.paint(g);
		
		Dimension size = getSize();
		// The line spans nine tenths of the width and is centered: for a 100-pixel cell, w is 90
		// and x is 5.
		int w = size.width * 9 / 10;
		int x = (size.width - w) / 2;

		int h = size.height;
		int y;
		
		int barHeight = 2;

		g.setColor(combo.isEnabled()
			? MetalLookAndFeel
				.getControlTextColor()
			 : MetalLookAndFeel
				.getControlDisabled());
	
		switch (styleCode)
		{
		case 1:
		
			y = (h - barHeight + 1)/2;
			g.fillRect(x, y, w, barHeight);
			break;
			
		case 2:
		
			// For h 20, y is (20 - 6 + 1) / 2 = 7 and the second bar starts at 11, leaving a
			// 2-pixel gap. Codes other than 1 to 4 draw nothing.
			y = (h - barHeight*3 + 1)/2;
			g.fillRect(x, y, w, barHeight);
			y += 4;
			g.fillRect(x, y, w, barHeight);
			break;
			
		case 3:
			
			y = (h - barHeight + 1)/2;
			ComponentUtil.paintHorizontalLine(g,
				x, y, w, barHeight);
			break;
			
		case 4:
			
			y = (h - barHeight + 1)/2;
			ComponentUtil.paintDashedHorizontal(g,
				x, y, w, barHeight);
			break;
		}
	}
}
