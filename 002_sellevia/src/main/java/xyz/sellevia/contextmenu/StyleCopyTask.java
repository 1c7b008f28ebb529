/*
 * Deferred task that builds a new Style of the given type from the panel's model items. For types
 * 0 and 1 it then merges in the items of one related tab, so those merge last, and it adds the
 * style to the styles dialog. StyledElementPanel queues it on the event queue before showing that
 * dialog.
 */
package xyz.sellevia.contextmenu;

import xyz.sellevia.element.Style;
import xyz.sellevia.ui.formatting.StylesDialog;

final class StyleCopyTask implements Runnable
{
	private int styleType;
	private StylesDialog callback;
	private StyledElementPanel panel;
	
	StyleCopyTask(StyledElementPanel panel, int styleType,
			StylesDialog callback)
	{
		this.panel = panel;
		this.styleType = styleType;
		this.callback = callback;
	}
	
	public final void run()
	{
		Style style = new Style(styleType);
		style.getProperties().mergeFrom(
			panel.content.getModelItems());
		
		StyledElementPanel target = null;
		
		switch (styleType)
		{
		case 0:
			target = (StyledElementPanel)
				panel.getTabs().findPanel(
				"03101536");
			break;
		case 1:
			target = (StyledElementPanel)
				panel.getTabs().findPanel(
				"03101533");
			break;
		}
		
		if (target != null)
			style.getProperties().mergeFrom(
				target.content.getModelItems());
		
		callback.addStyle(style);
	}
}
