package xyz.sellevia.renderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.tree.TypeExplorerDialog;
import xyz.sellevia.util.StringUtil;

/**
 * A panel with a table that lists the attributes of an element type
 * together with their types.
 */
public final class AttributeTablePanel extends JPanel
  implements ActionListener
{
  /**
   * items and table are package-private because the model, the cell renderer and the popup
   * listener read them directly.
   */
  private AttributeTableModel model;
  private Element2 element;
  List items;
  JTable table;


  /**
   * Creates a new attribute box with default row count (5).
   */
  public AttributeTablePanel(Element2 e)
  {
    setup(e, 5);
  }
  
  
  /**
   * Creates a new attribute box with the specified number of rows.
   */
  public AttributeTablePanel(Element2 e, int rows)
  {
    setup(e, rows);
  }
  
  
  /**
   * Initialize the component.
   */
  private void setup(Element2 e, int rows)
  {
    setLayout(new BorderLayout());
    element = e;
    // A null element gives an empty list and so an empty table.
    items = (e != null) ? e.getModifiers().getSortedAttributes() : new Vector();
    // The model reads owner.items, so items must be set before the model and table exist.
    model = new AttributeTableModel(this);
    table = new JTable(model);
    table.setRowSelectionAllowed(true);
    table.setColumnSelectionAllowed(false);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    table.setShowGrid(true);
    table.setRowHeight(18);
    // Registered for ValueTypes.STRING, the class the model reports for both columns.
    table.setDefaultRenderer(ValueTypes.STRING, 
      new AttributeCellRenderer(this));
    table.addMouseListener(new AttributePopupListener(this));
    JTableHeader header = table.getTableHeader();
    header.setResizingAllowed(true);
    // Reordering is off, so view column 0 is always the attribute column that the renderer
    // outlines.
    header.setReorderingAllowed(false);
    TableColumnModel cm = table.getColumnModel();
    // These are preferred widths. AUTO_RESIZE_ALL_COLUMNS keeps roughly this 500:90 ratio as the
    // table resizes.
    cm.getColumn(0).setPreferredWidth(500);
    cm.getColumn(1).setPreferredWidth(90);
    ListSelectionModel lsm = table.getSelectionModel();
    // Single selection, so getSelectedRow names the one selected item.
    lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    Dimension size = table.getPreferredScrollableViewportSize();
    // The viewport height is rows times the row height, e.g. 5 × 18 = 90 pixels. The width stays
    // as the table reports it.
    size.height = table.getRowHeight() * rows;
    table.setPreferredScrollableViewportSize(size);
    add(new JScrollPane(table), BorderLayout.CENTER);
  }
  
  
  /**
   * Registers a selection listener.
   */
  public final void addSelectionListener(ListSelectionListener listener)
  {
    ListSelectionModel lsm = table.getSelectionModel();
    lsm.addListSelectionListener(listener);
  }


  /**
   * Requests focus for the table component.
   */
  public final void requestFocus()
  {
    table.requestFocus();
  }
  
  
  /**
   * Clears the table selection.
   */
  public final void clearSelection()
  {
    table.clearSelection();
  }


  /**
   * Returns true if an entry is selected.
   */
  public final boolean hasSelection()
  {
    if (table.getSelectedRow() >= 0)
      return true;

    return false;
  }


  /**
   * Selects an attribute, inserting a new entry if necessary. Specifying null
   * clears the selection.
   */
  public final void selectItem(AttributeDef item)
  {
    if (item != null)
    {
      int row;
      String name;

      // find item in list
      row = items.indexOf(item);
      if (row < 0)
      {
        // if not present look for an entry with the same name
        name = item.getName();
        row = items.size();
        while (--row >= 0)
          if (((AttributeDef) items.get(row)).getName().equals(name))
            break;
        
        // not found: add new entry at the top
        if (row < 0)
        {
          // inline items are kept, others are replaced by a name-only entry
          items.add(0, item.isInline() ? item : new AttributeDef(name));
          // Fired after the list changes, so the table's row count matches. Existing rows shift
          // down by one.
          model.fireTableRowsInserted(0, 0);
          row = 0;
        }
      }
      
      // select indicated attribute and make row visible
      table.setRowSelectionInterval(row, row);
      ComponentUtil.scrollRowToVisible(table, row);
    }
    else
    {
      table.clearSelection();
    }
  }
  
  
  /**
   * Returns the selected item, or null if none is selected or the selected
   * item is inline.
   */
  public final AttributeDef getSelectedItem()
  {
    int row;
    AttributeDef item;
    
    // A selected inline item reads as null here, though getSelectedName still returns its name.
    if (((row = table.getSelectedRow()) >= 0) &&
        !(item = (AttributeDef) items.get(row)).isInline())
    {
      return item;      
    }

    return null;
  }
  

  /**
   * Selects an attribute by name, inserting a new entry if necessary. No
   * exception is thrown for unknown attributes. Specifying a null or empty
   * name clears the selection.
   */
  public final void selectName(String name)
  {
    int row;

    if (StringUtil.hasText(name))
    {
      // find name in list
      row = items.size();
      while (--row >= 0)
      {
        if (((AttributeDef) items.get(row)).getName().equals(name))
          break;
      }
      
      // if not present insert
      if (row < 0)
      {
        // Entries added by name are always name-only, never inline.
        items.add(0, new AttributeDef(name));
        model.fireTableRowsInserted(0, 0);
        row = 0;
      }
      
      // select indicated attribute and make row visible
      table.setRowSelectionInterval(row, row);
      ComponentUtil.scrollRowToVisible(table, row);
    }
    else
    {
      table.clearSelection();
    }
  }
  
  
  /**
   * Returns the selected name, or null if none.
   */
  public final String getSelectedName()
  {
    int row;
    
    if ((row = table.getSelectedRow()) >= 0)
      return ((AttributeDef) items.get(row)).getName();

    return null;
  }
  
  
  /**
   * Returns the selected type index, or 0 if none. No error checking
   * is performed.
   */
  public final int getSelectedTypeIndex()
  {
    AttributeDef item;
    
    if ((item = getSelectedItem()) != null)
      return item.getValueType();
    
    return 0;
  }
  
  
  /**
   * Returns the number of attributes in list.
   */
  public final int getItemCount()
  {
    return items.size();
  }
  
  
  /**
   * Sets the host element.
   */
  public final void setElement(Element2 e)
  {
    int row;
    AttributeDef oldItem;
    
    element = e;
    // The selected item is captured before the list is replaced, so it can be found again by
    // identity or name. If it is missing, it is inserted at the top.
    oldItem = ((row = table.getSelectedRow()) >= 0)
      ? (AttributeDef) items.get(row) : null;
    items = (e != null) ? e.getModifiers().getSortedAttributes() : new ArrayList();
    // A full data change drops the table selection, which is why the old item is reselected
    // afterwards.
    model.fireTableDataChanged();
    if (oldItem != null)
      selectItem(oldItem);
  }
  
  
  /**
   * Implements ActionListener.
   */
  public final void actionPerformed(ActionEvent event)
  {
    String command;

    command = event.getActionCommand();
    // Only "info" is handled; other commands are ignored. The popup enables it only when
    // getSelectedItem() is non-null.
    if (command.equals("info"))
    {
      AttributeDef item;
      TypeExplorerDialog dialog;
  
      item = getSelectedItem();
      dialog = new TypeExplorerDialog(this, item.toDocumentation(element));
      dialog.setTitle("Attribute Info");
      dialog.show();
      return;
    }
  }
}
