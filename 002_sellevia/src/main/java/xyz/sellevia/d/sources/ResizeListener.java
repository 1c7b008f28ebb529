/*
 * Rebuilds the tool tip of an ImagePreview's view from its image size, available size and fit
 * percentage whenever the view is resized.
 */
package xyz.sellevia.d.sources;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import xyz.sellevia.util.StringUtil;

/**
 * Updates the tool tip of the image view with size and scale information.
 */
final class ResizeListener extends ComponentAdapter
{
	private ImagePreview owner;
	
	ResizeListener(ImagePreview owner)
	{
		this.owner = owner;
	}
	
	public final void componentResized(ComponentEvent e)
	{
		// With no image the tip stays null, which removes any earlier tool tip.
		String tip = null;
		if (owner.view.hasImage())
		{
			tip = StringUtil.format("Image Size: %1% x %2% px, Scaled Size: %3% x %4% px, Scale Factor: %5%%",
				new String[] { String.valueOf(owner.view.getImageSize().width), 
				String.valueOf(owner.view.getImageSize().height),
				String.valueOf(owner.view.getAvailableWidth()),
				String.valueOf(owner.view.getAvailableHeight()),
				String.valueOf(owner.view.getFitPercent()) });
		}
		owner.view.setToolTipText(tip);
	}
}
