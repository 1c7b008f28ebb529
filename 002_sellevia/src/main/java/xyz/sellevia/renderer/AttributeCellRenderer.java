/*
 * Renders attribute table cells by installing a StyledLabelUI and the table's colors once, then
 * per cell delegating with focus forced off, outlining first-column inline attributes, and
 * wrapping the resulting border with left padding.
 */
package xyz.sellevia.renderer;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.util.CompositeBorder;
import xyz.sellevia.util.StyledLabelUI;

/**
 * A styled renderer for cells in an attribute table. 
 */
final class AttributeCellRenderer extends DefaultTableCellRenderer
{
  private AttributeTablePanel owner;
  private StyledLabelUI borderPainter = new StyledLabelUI();
  /**
   * Slot 0 is refilled on every render with the border the superclass just set; slot 1 adds two
   * pixels of left padding.
   */
  private CompositeBorder emptyBorder = new CompositeBorder(
    new Border[] { null, BorderFactory.createEmptyBorder(0, 2, 0, 0) });


  /**
   * Creates a new renderer.
   */
  AttributeCellRenderer(AttributeTablePanel owner)
  {
    super();
    this.owner = owner;
    setUI(borderPainter);
    setBackground(owner.table.getBackground());
    setForeground(owner.table.getForeground());
  }


  /**
   * Renders cells without focus decoration and outlines inline attributes
   * in the first column.
   */
  public final Component getTableCellRendererComponent(
    JTable table, 
    Object value, 
    boolean selected, 
    boolean focused,
    int row,
    int col)
  {
    super.getTableCellRendererComponent(table, value, selected, false, row, col);
    // Reads the owner's shared items list by view row, so rows must match that list; negative rows
    // skip the cast.
    borderPainter.setOutlined(
      (col == 0) && (row >= 0) && ((AttributeDef) owner.items.get(row)).isInline());
    emptyBorder.setBorder(0, getBorder());
    setBorder(emptyBorder);

    return this;
  }
}
