/*
 * List item style panel built entirely by the base constructor, with one area and no value
 * provider.
 */
package xyz.sellevia.contextmenu;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.ui.TemplateFrame;

public final class ListItemEditor extends StyledElementPanel
{
	public ListItemEditor(TemplateFrame l,
		PropertyNode e)
	{
		super(l, e, null, new int[] { 167772160 }, null);
		setGroup("List Item");
	}
	
	public final String getTabName() { return "05080801"; }
}
