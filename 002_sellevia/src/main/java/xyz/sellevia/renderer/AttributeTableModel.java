package xyz.sellevia.renderer;

import javax.swing.table.AbstractTableModel;

import xyz.sellevia.api.dsm.SchemaTypes;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.dsm.AttributeDef;

/**
 * A standard table model for displaying lists of attribute names and types.
 */
final class AttributeTableModel extends AbstractTableModel
{
  /**
   * The names and classes arrays must have equal length. The column count comes from the names.
   */
  private String[] columnNames = new String[]
  {
    "Attribute",
    "Type",
  };
  
  /**
   * Both columns use the same class, so the one STRING renderer draws them.
   */
  private Class[] columnClasses = new Class[] 
  { 
    ValueTypes.STRING,
    ValueTypes.STRING,
  };
  
  private AttributeTablePanel owner;


  /**
   * Creates a new table model for the specified panel.
   */
  AttributeTableModel(AttributeTablePanel owner)
  {
    super();
    this.owner = owner;
  }


  /**
   * Implements AbstractTableModel.
   */
  public final int getColumnCount()
  {
    return columnNames.length;
  }


  /**
   * Implements AbstractTableModel.
   */
  public final String getColumnName(int col)
  {
    return columnNames[col];
  }


  /**
   * Implements AbstractTableModel.
   */
  public final Class getColumnClass(int col)
  {
    return columnClasses[col];
  }


  /**
   * Implements AbstractTableModel.
   */
  public final int getRowCount()
  {
    return owner.items.size();
  }


  /**
   * Implements AbstractTableModel.
   */
  public final Object getValueAt(int row, int col)
  {
    AttributeDef item = (AttributeDef) owner.items.get(row);
    StringBuffer value = new StringBuffer();
    
    switch (col)
    {
      case 0:  // attribute
        value.append(item.getDisplayName());
        break;

      case 1:  // type
        // Type index 0 shows as "???". Any other index is looked up in TYPE_NAMES, and array types
        // get a "[]" suffix.
        value.append((item.getValueType() == 0)
          ? "???" : SchemaTypes.TYPE_NAMES[item.getValueType()]);
        if (item.isMultiValued())
          value.append("[]");
        break;
    }

    return value;
  }
}
