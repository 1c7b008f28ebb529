package xyz.sellevia.ui.enabling;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the enabling dialog and ends cell editing according to its result.
 */
final class EnablingDialogTask implements Runnable {

    /**
     * Dialog to display.
     */
    private EnablingDialog dialog;

    /**
     * Target table.
     */
    private JTable table;

    /**
     * Cell row index.
     */
    private int row;

    /**
     * Enabling cell editor.
     */
    private EnablingCellEditor editor;


    EnablingDialogTask(EnablingCellEditor editor, EnablingDialog dialog, JTable table, int row) {

        this.editor = editor;
        this.dialog = dialog;
        this.table = table;
        this.row = row;
    }


    @Override
    public final void run() {

        // isFinished is read as soon as show returns.
        dialog.show();

        if (dialog.isFinished()) {

            // Editing stops only when the dialog finished. Every other outcome cancels it.
            editor.stopCellEditing();

            // refresh cell's aspect
            ((AbstractTableModel)table.getModel()).fireTableRowsUpdated(row, row);
        }
        else {
            editor.cancelCellEditing();
        }

        // return focus to the table
        table.requestFocus();
    }
}
