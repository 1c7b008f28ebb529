/*
 * Border that reserves borderInsets but paints only a one-pixel line down its left edge, in the
 * Metal control highlight color.
 */
package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.metal.MetalLookAndFeel;

final class LeftHighlightBorder extends InsetsBorder
  {


  private Insets highlightInsets;


  LeftHighlightBorder(Insets borderInsets, Insets highlightInsets)
    {
    super(borderInsets);
    this.highlightInsets = highlightInsets;
    return;
    }


  @Override
  public final void paintBorder(Component c,
                                Graphics g,
                                int x,
                                int y,
                                int width,
                                int height)
    {
    // The line is drawn only when highlightInsets.left is exactly 1; 0, 2 or any other value
    // paints nothing, and the line width never follows that value.
    if (highlightInsets.left == 1)
      {
      g.setColor(MetalLookAndFeel.getControlHighlight());
      // The line spans the full height at the border's left edge.
      g.drawLine(x, y, x, y + height - 1);
      }

    return;
    }


  } // class LeftHighlightBorder
