/*
 * A cell renderer for the found-locations tree that lays out three pieces in a row: a standard
 * tree label with the key and icon, an italic label with the prefix comment, and a value label.
 * Template nodes get the application's icon for their template and show the comment and value
 * labels only when those texts exist. The root gets the default folder icon in bold and hides both
 * extra labels. Highlighted nodes are painted red, and tooltips show the label plus comment for
 * path selections.
 */
package xyz.sellevia.d.find;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

import xyz.sellevia.renderer.CellRendererBase;
import xyz.sellevia.renderer.ToolTipProvider;
import xyz.sellevia.util.RowLayout;

final class TemplateTreeRenderer extends CellRendererBase implements ToolTipProvider
{
  //------------------------------------------------------------------------------------------------------------------

  private TemplateTree tree;
  
  /**
   * The renderer component itself is the row container. The delegate DefaultTreeCellRenderer draws
   * the icon, key and selection, and the two labels follow it.
   */
  private DefaultTreeCellRenderer textRenderer;
  private JLabel nameLabel;
  private JLabel valueLabel;
  
  private Font font;
  private Font boldFont;

  //------------------------------------------------------------------------------------------------------------------

  TemplateTreeRenderer(TemplateTree tree)
  {
    this.tree = tree;

    setLayout(new RowLayout());

    textRenderer = new DefaultTreeCellRenderer();
    add(textRenderer);

    nameLabel = new JLabel();
    nameLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    // Each label has a fixed RGB foreground, set once here and never changed per cell.
    nameLabel.setForeground(new Color(0x69A928));
    add(nameLabel);

    valueLabel = new JLabel();
    valueLabel.setHorizontalTextPosition(SwingConstants.LEFT);
    valueLabel.setForeground(new Color(0xBF9A2B));
    add(valueLabel);

    // The fonts are copied from the tree at construction, so a later font change on the tree is
    // not picked up.
    font = new Font(tree.getFont().getAttributes());
    boldFont = font.deriveFont(font.getStyle() | Font.BOLD);

    textRenderer.setFont(font);
    nameLabel.setFont(font.deriveFont(font.getStyle() | Font.ITALIC));
    valueLabel.setFont(font);
  }

  //------------------------------------------------------------------------------------------------------------------

  @Override
  public final Component getTreeCellRendererComponent(
    JTree tree, Object value,
    boolean sel, boolean expanded, boolean leaf, int row,
    boolean hasFocus)
  {
    final TemplateNode locNode = (TemplateNode)value;
    
    Icon icon;
    
    // A null template marks the root, which takes the else branch.
    if(locNode.template != null)
    {
      icon = this.tree.frame.getApp().config.getIcon(locNode.template);
      textRenderer.setFont(font);

      // Text is cleared and visibility switched on each call, because one renderer instance is
      // reused for every row.
      if(locNode.comment != null)
      {
        nameLabel.setText(locNode.comment);
        nameLabel.setVisible(true);
      }
      else
      {
        nameLabel.setText(null);
        nameLabel.setVisible(false);
      }
      
      if(locNode.valueText != null)
      {
        valueLabel.setText(locNode.valueText);
        valueLabel.setVisible(true);
      }
      else
      {
        valueLabel.setText(null);
        valueLabel.setVisible(false);
      }
    }
    else
    {
      icon = textRenderer.getDefaultClosedIcon();
      textRenderer.setFont(boldFont);

      nameLabel.setText(null);
      nameLabel.setVisible(false);
      
      valueLabel.setText(null);
      valueLabel.setVisible(false);
    }

    // All three icon slots get the same icon, so a node looks the same whether leaf, open or
    // closed.
    textRenderer.setLeafIcon(icon);
    textRenderer.setOpenIcon(icon);
    textRenderer.setClosedIcon(icon);
    
    // The delegate is configured first, and the red foreground is applied after because its call
    // sets its own foreground.
    textRenderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

    if(locNode.highlighted)
      textRenderer.setForeground(Color.red);

    validated = false;
    return this;
  }

  //------------------------------------------------------------------------------------------------------------------
  //
  // implementation of ToolTipProvider interface
  //
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public final String getToolTip(Object value, boolean isPathSelection)
  {
    // Tooltips appear only when the ToolTipProvider caller passes isPathSelection as true.
    if(!isPathSelection)
      return null;

    final String comment = ((TemplateNode)value).comment;
    // The result is the node label plus the comment. For example, "body" with comment " -- intro"
    // gives "body -- intro".
    return value.toString() + (comment != null ? comment : "");
  }

  //------------------------------------------------------------------------------------------------------------------

  @Override
  public final Dimension getPreferredSize()
  {
    // Three extra pixels of width are added to the preferred size the base class computes.
    Dimension size = super.getPreferredSize();
    if(size != null)
      size = new Dimension(size.width + 3, size.height);
    return size;
  }

  //------------------------------------------------------------------------------------------------------------------
}
