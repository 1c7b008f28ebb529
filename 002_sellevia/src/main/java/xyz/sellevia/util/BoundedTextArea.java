package xyz.sellevia.util;

import java.awt.Dimension;

import javax.swing.JTextArea;

/**
 *  The <code>JTextArea</code> instance which is placed in
 *  scroll pane's viewport. Its preferred scrollable viewport size
 *  gets a margin of 4 pixels and is capped at the maximum width
 *  and height.
 */
final class BoundedTextArea extends JTextArea {
  private int maxWidth;
  
  BoundedTextArea(TextDialog parent, int maxWidth) {
    super();
    this.maxWidth = maxWidth;
  }
  
  /**
   * Adds 4 pixels to each side before capping. For example, 200x100 gives 204x104, and 900x100
   * with a 750 limit gives 750x104.
   */
  public final Dimension getPreferredScrollableViewportSize() {
    Dimension dim;
    if ((dim = super.getPreferredScrollableViewportSize()).width + 4 > maxWidth ||
        dim.height + 4 > TextDialog.MAX_SHOW_HEIGHT) {
      // calculate the preferred dimension
      dim = new Dimension(Math.min(dim.width + 4, maxWidth),
          Math.min(dim.height + 4, TextDialog.MAX_SHOW_HEIGHT));
    }
    else {
      // leave some space around the text
      dim = new Dimension(dim.width + 4, dim.height + 4);
    }
    return dim;
  }
}
