/*
 * Style panel for lists that switches which row groups are editable according to the list type,
 * read as an int. applyListType runs at start-up through onInitialized, on every refresh and when
 * the type row is edited. Types 0 and 1 each unlock one group. Type 2 unlocks the bullet rows and
 * runs configureBullet. Every other type keeps the non-bullet layout.
 */
package xyz.sellevia.contextmenu;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.PropertyDelegate;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

public final class ListEditor extends StyledElementPanel
{
	public ListEditor(TemplateFrame l1,
		PropertyNode property,
		ValueProvider valueProvider)
	{
		super(l1, property, valueProvider,
			new int[] { 150994944 }, null);
		
		setGroup("List");
	}
	
	public final String getTabName() { return "03101537"; }
	
	protected final void onInitialized()
	{
		refreshListType();
	}
	
	public final void onPropertyEdited(PropertyEvent v1)
	{
		super.onPropertyEdited(v1);
		
		switch (v1.getPropertyId())
		{
		case 150994945:
			
			applyListType(
				v1.getProperty()
				.getInt());
			break;
			
		case 154140673:

			// configureBullet updates the bullet row, and the row it returns is redrawn.
			configureBullet().fireUpdate();
			break;
		}
	}
	
	private void refreshListType()
	{
		applyListType(content
		.getInt(
			150994945));
	}
	
	/**
	 * Example: type 1 enables the second group and, through the else branch, the same remaining
	 * rows as type 0, while the first group stays locked.
	 */
	private void applyListType(int i)
	{
		content.setRowsEditable(
			152043520,
			i == 0);
		content.setRowsEditable(
			153092096,
			i == 1);
		
		if (i == 2)
		{
			content.setRowsEditable(
				157286400,
				false);
			content.setRowsEditable(
				154140672,
				true);
			content.setRowsEditable(
				155189249,
				false);
			content.setRowsEditable(
				155189251,
				false);
			content.setRowsEditable(
				155189250,
				false);
			content.setRowsEditable(
				155189252,
				true);
			configureBullet();
		}
		else
		{
			content.setRowsEditable(
				157286400,
				true);
			content.setRowsEditable(
				154140672,
				false);
			content.setRowsEditable(
				155189249,
				true);
			content.setRowsEditable(
				155189251,
				true);
			content.setRowsEditable(
				155189250,
				true);
			content.setRowsEditable(
				155189252,
				false);
		}
		
		content.refresh();
	}
	
	private PropertyItem configureBullet()
	{
		int bulletStyle = content.getInt(
			154140673);
		PropertyItem bulletView = content.getRowAt(
			154140674);
		
		switch (bulletStyle)
		{
		case 0:
		case 1:
		case 3:
			// For styles 0, 1 and 3 the row is set to NO_CHOICES and locked. Every other style
			// unlocks it without changing its value.
			bulletView.setValue(PropertyDelegate.NO_CHOICES);
			bulletView.setEditable(false);
			break;
		default:
			bulletView.setEditable(true);
			break;
		}
		
		return bulletView;
	}
	
	public final void refresh()
	{
		// Editability is reapplied before the base refresh, so the redraw reflects the current
		// type.
		refreshListType();
		super.refresh();
	}
}
