/*
 * Canvas sized to the image scaled into the scroll pane's visible extent, or to the default size
 * without an image.
 */
package xyz.sellevia.d.sources;

import java.awt.Dimension;

import javax.swing.JPanel;

final class ScaledViewport extends JPanel
{
	private ImagePreview owner;
	
	ScaledViewport(ImagePreview owner)
	{
		this.owner = owner;
	}
	
	public final Dimension getPreferredSize()
	{
		if (owner.view.hasImage())
		{
			return owner.view.getScaledSize(owner.scrollPane.getViewport().getExtentSize());
		}
		else
			return super.getPreferredSize();
	}
}
