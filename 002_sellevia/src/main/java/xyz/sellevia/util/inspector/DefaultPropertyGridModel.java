/*
 * Builds the read-only grid that PropertyDialog shows. It keeps the dialog, the ButtonFactory and
 * the string array that are passed in, and hands them back through getBundle and getPrefixes.
 * canEdit always returns false, and no popup menu is offered. Every value the superclass stores
 * also raises the dialog's changed flag.
 */
package xyz.sellevia.util.inspector;

import javax.swing.JPopupMenu;

import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.property.PropertyTable;

//////////////////////// START OF CLASS defaultpropertygridmodel ///////////////
/**
 * Property grid used by {@link PropertyDialog}.
 */
final class DefaultPropertyGridModel extends PropertyInspector {
    private PropertyDialog dialog;
    private ButtonFactory  data;
    private String[]       columnNames;

    public DefaultPropertyGridModel(PropertyDialog dialog,
                                    PropertyTable  node,
                                    ButtonFactory  data,
                                    String[]       columnNames) {
        this.dialog       = dialog;
        this.data         = data;
        this.columnNames  = columnNames;

        // The fields are assigned before initialize(node) runs, so a getBundle or getPrefixes call
        // made during initialization sees them instead of null.
        initialize(node);
    }

    //------------------------------------------------------------------------
    protected final boolean canEdit(PropertyItem property) {
        // Returns false for every row, whatever the item is.
        return false;
    }

    protected final JPopupMenu createPopupMenu(PropertyItem focus) {
        // Returning null means the grid offers no context menu for any row.
        return null;
    }

    //------------------------------------------------------------------------
    public final ButtonFactory getBundle() {
        return this.data;
    }

    //------------------------------------------------------------------------
    public final String[] getPrefixes() {
        return this.columnNames;
    }
//------------------------------------------------------------------------
    /**
     * Overridden superclass method; also marks the dialog as changed.
     */
    protected final void notifyValueStored(PropertyItem row) {
        super.notifyValueStored(row);
        // PropertyItem.commit reaches this method only after it has actually written a value, so
        // the flag means at least one value was stored. Cancel later clears it again.
        this.dialog.changed = true;
    }

}

///////////////////////////////// END OF FILE //////////////////////////////////
