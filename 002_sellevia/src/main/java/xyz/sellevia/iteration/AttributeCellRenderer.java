/*
 * Renders list cells for attribute definitions, drawing inline ones outlined by toggling a flag on
 * one styled label UI installed on this renderer.
 */
package xyz.sellevia.iteration;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.util.StyledLabelUI;

/**
 * Renderer to highlight inline attributes with outlined format
 */

final class AttributeCellRenderer extends DefaultListCellRenderer
{
	private StyledLabelUI renderer = null;
	
	AttributeCellRenderer()
	{
		super();
		this.renderer = new StyledLabelUI();
		// Installing the UI here lets each cell reuse the same UI object.
		setUI(this.renderer);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	@Override
	public final Component getListCellRendererComponent(
			JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value,
				index, isSelected, cellHasFocus);
		
		// Other values leave the outline flag as the previous cell set it.
		if(value instanceof AttributeDef)
		{
			this.renderer.setOutlined(((AttributeDef) value)
					.isInline());
		}
		
		// The same component is returned for every cell.
		return this;
	}

}
