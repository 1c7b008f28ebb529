package xyz.sellevia.ui.enabling;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import xyz.sellevia.element.ConditionalElement;
import xyz.sellevia.renderer.SettingsPanel;

/**
 * Table cell editor that edits an element's enabling condition in a dialog.
 */
public final class EnablingCellEditor extends AbstractCellEditor implements TableCellEditor {

    /**
     * Settings panel owning this cell editor.
     */
    private SettingsPanel owner;

    /**
     * Title for the enabling condition editing dialog.
     */
    private String title;

    /**
     * Reference to the conditional element being edited.
     */
    private ConditionalElement element;


    /**
     * Constructs an EnablingCellEditor.
     * @param owner settings panel owning the table
     * @param title dialog title
     */
    public EnablingCellEditor(SettingsPanel owner, String title) {

        this.owner = owner;
        this.title = title;
    }


    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {


        // get editor component
        EnablingCellRenderer er;

        // A new highlighting renderer draws the cell with focus while the dialog is pending.
        Component c = (er = new EnablingCellRenderer(owner.getApp(), true)).getTableCellRendererComponent(table, value, isSelected, true, row, column);

        // store editable object
        element = (ConditionalElement)value;

        // create dialog
        EnablingDialog dialog = new EnablingDialog(owner.getDialog(), element);
        dialog.setTitle(title);
        dialog.setElement(owner.getContext());

        // show the dialog later on the event queue
        EventQueue.invokeLater(new EnablingDialogTask(this, dialog, table, row));
        // Returns before the dialog is shown, so the table installs this component first and the
        // queued task then ends editing.
        return c;
    }


    /**
     * Returns editor's value.
     */
    @Override
    public final Object getCellEditorValue() { return element; }


    /**
     * Editing starts on a double click, on the space key, or with no event at all. Single clicks
     * and other keys are refused.
     */
    @Override
    public final boolean isCellEditable(EventObject e) {

        if (e instanceof MouseEvent) {
            if (((MouseEvent) e).getClickCount() > 1) {
                return true;
            }
            return false;
        }
        else if (e instanceof KeyEvent) {
            if (((KeyEvent) e).getKeyCode() == KeyEvent.VK_SPACE) {
                return true;
            }
            return false;
        }
        // allow editing started without an event
        else if (e == null) {
            return true;
        }
        return false;
    }
}
