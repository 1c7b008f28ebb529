/*
 * Renders list entries as location paths, the value being cast to LocationPath, using one shared
 * styled label UI. The outline flag is recomputed for every cell, because the same renderer draws
 * every cell in turn.
 */
package xyz.sellevia.tree2;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.util.StyledLabelUI;

final class PathCellRenderer extends DefaultListCellRenderer {

  private LocationPathPanel panel;
  private StyledLabelUI cellUi = new StyledLabelUI();

  PathCellRenderer(LocationPathPanel panel) {
    this.panel = panel;
    setUI(cellUi);
  }

  public final Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean cellFocused) {
    super.getListCellRendererComponent(list, value, index, selected, cellFocused);

    /* nodes that are no longer in the selection tree will be outlined */
    cellUi.setOutlined(!panel.tree.containsPath((LocationPath)value));
    return this;
  }
}
