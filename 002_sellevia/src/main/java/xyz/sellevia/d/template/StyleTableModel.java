package xyz.sellevia.d.template;

import javax.swing.table.AbstractTableModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.NamedStyle;
import xyz.sellevia.element.Style;
import xyz.sellevia.element.StyleOverride;

/**
 * Implementation of table model
 */
final class StyleTableModel extends AbstractTableModel {
    // column names and classes shown in table
    // ----------
    private String[] columnNames = {
        "Style", "Override with Style", "?"
    };
    /**
     * Column 2 is typed as a plain object because it holds the whole override for the enabling
     * renderer and editor.
     */
    private Class[] columnClasses = {
        ValueTypes.STRING, Style.styleClass, ValueTypes.OBJECT
    };

    private StyleOverridesPanel owner;

    // ----------
    StyleTableModel(StyleOverridesPanel owner) {
        super();
        this.owner = owner;
    }


    // Returns the number of columns
    // ----------
    public final int getColumnCount() {
        return columnNames.length;
    }


    // Returns name of column
    // ----------
    public final String getColumnName(int col) {
        return columnNames[col];
    }


    // Returns class type for column
    // ----------
    public final Class getColumnClass(int col) {
        return columnClasses[col];
    }


    // Returns number of rows in the table
    // ----------
    public final int getRowCount() {
        // Rows come live from the panel's list; the panel fires the change events.
        return owner.overrides.size();
    }


    // Allow cells to be editable
    // ----------
    public final boolean isCellEditable(int row, int column) {
        return true;
    }


    // Returns the object at the specified row and column for display
    // ----------
    public final Object getValueAt(int row, int column) {
        StyleOverride item = (StyleOverride) owner.overrides.get(row);
        Object value = null;
        switch (column) {
            case 0: value = item.getLabel();
                break;
            // A resolved Style is shown if there is one; otherwise the expression text, for
            // example a style name not found in the style sheet.
            case 1: value = item.getStyle();
                    if (!(value instanceof Style))
                        value = item.getExpression();
                break;
            // The whole override is passed so the enabling column can read its condition.
            case 2: value = item;
                break;
        }
        return value;
    }


    // Set value of a cell
    // ----------
    public final void setValueAt(Object obj, int row, int column) {
        StyleOverride item = (StyleOverride) owner.overrides.get(row);
        switch (column) {
            case 0: item.setLabel( (String)obj );
                break;
            // A NamedStyle is kept only by name, as the expression, with the style cleared. Any
            // other Style is stored directly with the expression cleared, so at most one of the
            // two is set. Column 2 writes nothing here.
            case 1: if (obj instanceof NamedStyle) {
                        item.setStyle( (Style) null );
                        item.setExpression( ((Style)obj).getName() );
                    }
                    else {
                        item.setStyle( (Style)obj );
                        item.setExpression( null );
                    }
                break;
        }
    }


}
