package xyz.sellevia.util;

import java.awt.Dimension;

import javax.swing.JEditorPane;

/*
 *  The <code>JEditorPane</code> instance which is placed in scroll
 *  pane's viewport, and which caps its preferred scrollable viewport
 *  size at the maximum width and height.
 */
final class BoundedEditorPane extends JEditorPane {
  private int maxWidth;
  
  BoundedEditorPane(TextDialog parent, int maxWidth) {
    super();
    this.maxWidth = maxWidth;
  }
  
  /**
   * Caps each side separately and leaves smaller sizes unchanged. For example, 900x300 with a 650
   * limit becomes 650x300.
   */
  public final Dimension getPreferredScrollableViewportSize() {
    Dimension dim;
    if ((dim = super.getPreferredScrollableViewportSize()).width > maxWidth ||
        dim.height > TextDialog.MAX_SHOW_HEIGHT) {
      // calculate the preferred dimension
      dim = new Dimension(Math.min(dim.width, maxWidth),
          Math.min(dim.height, TextDialog.MAX_SHOW_HEIGHT));
    }
    return dim;
  }
}
