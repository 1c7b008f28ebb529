package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * A composite border.
 */
public final class CompositeBorder extends AbstractBorder
  {


  /**
   * The borders, from outside to inside.
   */
  private Border[] borders;


  /**
   * Constructor.
   */
  public CompositeBorder(Border[] borders)
    {
    // The array is kept as given, not copied. Null entries are allowed and are skipped when
    // painting.
    this.borders = borders;
    return;
    }


  /**
   * Replaces the border at the given index, if there is one.
   */
  public final void setBorder(int i, Border border)
    {
    if (borders != null && i >= 0 && i < borders.length)
      borders[i] = border;
    return;
    }


  /**
   * Returns true if all borders in this composite are opaque.
   */
  @Override
  public final boolean isBorderOpaque()
    {
    // Scans from innermost to outermost. Nulls are skipped, and the first non-opaque border stops
    // the scan with false. With no non-null border the result is false.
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
  public final void paintBorder(Component c,
                                Graphics g,
                                int x,
                                int y,
                                int w,
                                int h)
    {
    // Each border paints inside the ones before it. e.g. a 100x50 area with an outer inset of 2 on
    // every side leaves 96x46 at (x+2, y+2) for the next.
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
      // Both opposite insets are subtracted. The result can go negative when the insets exceed the
      // area.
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
    // Fills the given Insets from all composited borders.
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
    // Total of the composited borders' insets.
    return SwingUtils.sumBorderInsets(c, borders);
    }


  } // class CompositeBorder
