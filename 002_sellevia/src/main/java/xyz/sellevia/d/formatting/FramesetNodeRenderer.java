/*
 * Draws each frameset tree row as two parts side by side. On the left is the stock tree label with
 * its folder or leaf icon. On the right is a label with the node editor's own icon and
 * description, bold for framesets and italic for plain frames. It also supplies the row's tooltip
 * from the node's editor panel.
 */
package xyz.sellevia.d.formatting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import xyz.sellevia.element.Frame;
import xyz.sellevia.renderer.CellRendererBase;
import xyz.sellevia.renderer.ToolTipProvider;

final class FramesetNodeRenderer extends CellRendererBase
    implements ToolTipProvider
{
  private DefaultTreeCellRenderer defaultRenderer;
  private JLabel label;
  private Font boldFont;
  private Font italicFont;

  FramesetNodeRenderer(JTree tree)
  {
    setLayout(new BorderLayout(1, 0));

    defaultRenderer = new DefaultTreeCellRenderer();
    label = new JLabel();
    label.setHorizontalTextPosition(SwingConstants.LEFT);

    Color foreground = tree.getForeground();
    label.setForeground(foreground);

    // The fonts are built from a copy of the tree font's attributes. Bold and italic are ORed onto
    // its existing style, so a tree font that is already bold stays bold in the italic variant
    // too.
    Font font = new Font(tree.getFont().getAttributes());
    boldFont = font.deriveFont(font.getStyle() | Font.BOLD);
    italicFont = font.deriveFont(font.getStyle() | Font.ITALIC);
    defaultRenderer.setFont(font);
  }

  @Override
  public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    // The lead selection row is always painted as selected, even when the selection model reports
    // it unselected.
    if (row == tree.getLeadSelectionRow()) selected = true;

    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
    FrameNodePanel panel = (FrameNodePanel)node.getUserObject();
    Frame frame = panel.getNode();

    // The leaf flag is overridden from the frame's kind, not from its child count. A frameset with
    // no children still gets a folder icon, and a frame always gets a leaf icon.
    leaf = true;
    Font font;
    if (frame.isFrameset ())
    {
      font = boldFont;
      leaf = false;
    }
    else
      font = italicFont;
    label.setFont(font);

    JLabel def = (JLabel)defaultRenderer.getTreeCellRendererComponent(tree,
        value, selected, expanded, leaf, row, hasFocus);

    Icon icon = panel.getIcon();
    label.setIcon(icon);

    // When the panel reports its disabled check, both parts are disabled and their disabled icons
    // are set to the normal icons. Only the text greys out; the icons keep their usual look.
    if (panel.isDisabledChecked())
    {
      def.setDisabledIcon(def.getIcon());
      def.setEnabled(false);
      label.setDisabledIcon(icon);
      label.setEnabled(false);
    }
    else
    {
      def.setEnabled(true);
      label.setEnabled(true);
    }

    label.setText(panel.getDescription());

    // The same renderer instance is reused for every row, so its children are removed and added
    // again on each call.
    removeAll();
    add(def, BorderLayout.WEST);
    add(label, BorderLayout.CENTER);
    validated = false;
    return this;
  }

  @Override
  public final String getToolTip(Object value, boolean visible)
  {
    // When the tooltip is not visible, this returns null and the panel is never queried.
    if (!visible)
      return null;

    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
    FrameNodePanel panel = (FrameNodePanel)node.getUserObject();
    return panel.getToolTipText();
  }

  @Override
  public final Dimension getPreferredSize()
  {
    // Three pixels are added to the width, for example 120 becomes 123. A null size from the
    // superclass is passed through unchanged.
    Dimension size = super.getPreferredSize();
    if (size != null)
      size = new Dimension(size.width + 3, size.height);
    return size;
  }
}
