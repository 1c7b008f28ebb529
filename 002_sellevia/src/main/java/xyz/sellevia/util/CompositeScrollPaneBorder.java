package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;
import javax.swing.plaf.metal.MetalBorders;

/**
 * A scroll pane border composited from other borders.
 */
public final class CompositeScrollPaneBorder extends MetalBorders.ScrollPaneBorder
  {


  /**
   * The borders, from outside to inside.
   */
  private Border[] borders;


  /**
   * Constructor.
   */
  public CompositeScrollPaneBorder(Border[] borders)
    {
    super();
    // The array is kept as given, not copied. Null entries are allowed and are skipped.
    this.borders = borders;
    return;
    }


  /**
   * Returns true if all borders in this composite are opaque.
   */
  @Override
  public final boolean isBorderOpaque()
    {
    // True only if every non-null border is opaque and at least one exists. The first non-opaque
    // border ends the scan.
    boolean opaque = false;
    Border b;
    for (int i = borders.length; --i >= 0; )
      {
      if ((b = borders[i]) == null
          || (opaque = b.isBorderOpaque()))
        continue;
      break;
      }

    return opaque;
    }


  /**
   * Paints the component's border.
   *
   * @param c the component.
   * @param g the graphics.
   * @param x  the x-coordinate.
   * @param y  the y-coordinate.
   * @param w  the width of the rendering area.
   * @param h  the height of the rendering area.
   */
  @Override
  public final void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
    {
    // Nested painting, e.g. an outer inset of 1 on each side turns an 80x20 area into 78x18 at
    // (x+1, y+1) for the next border.
    int t = x, 
        u = y,
        tt = w,
        uu = h;

    Border b;
    for (int i = 0; i < borders.length; i++)
      {
      if ((b = borders[i]) == null)
        continue;

			// Paint the next border.
      b.paintBorder(c, g, t, u, tt, uu);
      Insets n = b.getBorderInsets(c);

			// Adjust bounds for next border.
      t += n.left;
      u += n.top;
      // Width and height shrink by both side insets and can go negative for large insets.
      tt -= n.right + n.left;
      uu -= n.bottom + n.top;
      }

    return;
    }


  /**
   * Sets the border insets that correspond to this border.
   *
   * @param c the component for which this border insets is being obtained.
   * @param borderInsets the object to be modified and returned.
   */
  @Override
  public final Insets getBorderInsets(Component c, Insets borderInsets)
    {
    return SwingUtils.accumulateBorderInsets(c,
                                             borders,
                                             borderInsets);
    }


  /**
   * Returns the insets of this composite border based on
   * the border insets of the composited borders.
   */
  @Override
  public final Insets getBorderInsets(Component c)
    {
    return SwingUtils.sumBorderInsets(c, borders);
    }


  } // class CompositeScrollPaneBorder
