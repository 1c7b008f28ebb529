/*
 * Border that reserves borderInsets but paints only a one-pixel line along its top edge, in the
 * Metal control highlight color.
 */
package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.metal.MetalLookAndFeel;

final class TopHighlightBorder extends InsetsBorder
  {


  private Insets highlightInsets;


  TopHighlightBorder(Insets borderInsets, Insets highlightInsets)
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
    // The line is drawn only when highlightInsets.top is exactly 1; 0, 2 or any other value paints
    // nothing, and the line width never follows that value.
    if (highlightInsets.top == 1)
      {
      g.setColor(MetalLookAndFeel.getControlHighlight());
      // The line spans the full width along the border's top edge.
      g.drawLine(x, y, x + width - 1, y);
      }

    return;
    }


  } // class TopHighlightBorder
