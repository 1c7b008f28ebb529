package xyz.sellevia.util;

import java.awt.Dimension;

import javax.swing.JViewport;

/*
 *  <code>JViewport</code> instance which reports its actual size,
 *  except that a zero width or height is replaced by the maximum
 *  width or height.
 */
final class BoundedViewport extends JViewport {
  private int maxWidth;
  
  BoundedViewport(TextDialog parent, int maxWidth) {
    super();
    this.maxWidth = maxWidth;
  }
  
  /**
   * Before layout the size is 0x0, which is reported as maxWidth x MAX_SHOW_HEIGHT. Views that
   * size themselves from the viewport then use the caps.
   */
  public final Dimension getSize() {
    Dimension width;
    if ((width = super.getSize()).width == 0 || width.height == 0) {
      width = new Dimension(
          (width.width == 0) ? maxWidth :  width.width,
          (width.height == 0) ? TextDialog.MAX_SHOW_HEIGHT : width.height);
    }
    return width;
  }
}
