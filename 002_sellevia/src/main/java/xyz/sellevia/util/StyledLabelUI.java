package xyz.sellevia.util;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicLabelUI;

// Extension of the basic label UI that can present the label
// text in different styles.
//
public final class StyledLabelUI  extends BasicLabelUI {

  // Ad-hoc styles
  private boolean emphasized = false;
  /**
   * Both flags are passed to SwingUtils.drawStyledString on every paint; the owning label must
   * repaint after changing them.
   */
  private boolean outlined   = false;

  // Style setters
  //
  public final void setEmphasized(boolean val) { emphasized = val; }
  public final void setOutlined(boolean val)   { outlined = val;   }

  // Override text rendering
  //
  protected final void paintEnabledText(JLabel l, Graphics g, String s,
                                        int textX, int textY)
  {
    // Enabled text uses the label's own foreground color.
    g.setColor(l.getForeground());

    SwingUtils.drawStyledString(g, s, textX, textY, emphasized, outlined);
  }

  // Override disabled text rendering
  //
  protected final void paintDisabledText(JLabel l, Graphics g, String s,
                                         int textX, int textY)
  {
    // Disabled text uses the look-and-feel disabled color, not the label's foreground.
    g.setColor(UIManager.getColor("Label.disabledForeground"));

    SwingUtils.drawStyledString(g, s, textX, textY, emphasized, outlined);
  }

  /**
   * Computes the size, position, and text to be displayed for the given
   * <code>JLabel</code>.
   * <p/>
   * The label text's bounds are not clipped.  But the icon's bounds are
   * first clipped before the label text's position is determined.  If the
   * label text is to be painted (its width/height > 0) then the gap between
   * the clipped icon bounds and the text is determined by the JLabel's
   * iconTextGap property.
   * <p/>
   * The JLabel's text/horizontal/verticalAlignment, text/horizontalPosition
   * and mnemonic properties influence the results.
   *
   * @param c  The label-like <code>JComponent</code>
   * @param fm  The font metrics.
   * @param text  The text string.
   * @param icon  The label's icon.
   * @param viewR  The bounding rectangle to lay out the text and icon
   * @param iconR Returns the icon bounds
   * @param textR Returns the text bounds
   */
  protected final String layoutCL(JLabel c, FontMetrics fm,
                                  String text, Icon icon,
                                  Rectangle viewR,
                                  Rectangle iconR,
                                  Rectangle textR)
  {
    // Prepare text and icon rectangle
    //
    SwingUtilities.layoutCompoundLabel(
                      c, fm, text, icon,
                      c.getVerticalAlignment(), c.getHorizontalAlignment(),
                      c.getVerticalTextPosition(), c.getHorizontalTextPosition(),
                      viewR, iconR,
                      textR, c.getIconTextGap()
                      );

    // Set the text rectangle width to the exact text width
    //
    if (text != null) {

      // The width comes from the measured string bounds, rounded with MathUtil.roundUp.
      Graphics    g = c.getGraphics();
      Rectangle2D r = fm.getStringBounds(text, g);
      if (g != null) g.dispose();

      textR.width = MathUtil.roundUp(r.getWidth());
    }

    // The possibly shortened string from layoutCompoundLabel is discarded; the full text is always
    // returned.
    return text;
  }
}
