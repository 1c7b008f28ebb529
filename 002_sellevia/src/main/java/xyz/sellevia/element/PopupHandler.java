/*
 * Property-table section for a `ParamDialog` that marks every item editable and asks the dialog to
 * build each item's popup menu.
 */
package xyz.sellevia.element;

import javax.swing.JPopupMenu;

import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.PropertyTable;
import xyz.sellevia.util.property.ValueProvider;

final class PopupHandler extends DataHeaderSection
{
    private ParamDialog owner;


    PopupHandler(ParamDialog dialog, PropertyTable table,
        ValueProvider provider)
    {
        super(dialog, table, provider);

        this.owner=dialog;
    }


    /**
     * Returns true for all items, without inspecting them.
     */
    @Override
    protected final boolean canEdit(PropertyItem item)
    {
        return true;
    }


    @Override
    protected final JPopupMenu createPopupMenu(PropertyItem item)
    {
        return owner.buildPopupMenu(item);
    }
}
