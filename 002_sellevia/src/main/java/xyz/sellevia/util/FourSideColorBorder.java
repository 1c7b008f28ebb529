/*
 * One-pixel border drawn on the sides given a color. Each non-null side gets an inset of 1 and a
 * line, and each null side gets an inset of 0 and no line.
 */
package xyz.sellevia.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * Fixed color, one pixel border, drawn on each side
 * that has a non-null color.
 */
public final class FourSideColorBorder extends InsetsBorder
  {


  private Color topColor,
                leftColor,
                bottomColor,
                rightColor;


  public FourSideColorBorder(Color top,
                             Color left,
                             Color bottom,
                             Color right)
    {
    // Example: (red, null, red, null) gives Insets(1, 0, 1, 0), with lines at top and bottom and
    // no space at left or right.
    super(new Insets(top != null ? 1 : 0,
                     left != null ? 1 : 0,
                     bottom != null ? 1 : 0,
                     right != null ? 1 : 0));
    topColor = top;
    leftColor = left;
    bottomColor = bottom;
    rightColor = right;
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
		// Shift to the border origin.
    g.translate(x, y);
    
    // After the translate, the lines use coordinates relative to the border origin, and the last
    // pixel column or row is width - 1 or height - 1.
    if (topColor != null)
      {
      g.setColor(topColor);
      g.drawLine(0, 0, width - 1, 0);
      }

    if (leftColor != null)
      {
      g.setColor(leftColor);
      g.drawLine(0, 0, 0, height - 1);
      }

    if (bottomColor != null)
      {
      g.setColor(bottomColor);
      g.drawLine(0, height - 1, width - 1, height - 1);
      }

    // Each corner pixel is shared by two lines, so a corner shows the color of the side painted
    // later in the order top, left, bottom, right.
    if (rightColor != null)
      {
      g.setColor(rightColor);
      g.drawLine(width - 1, 0, width - 1, height - 1);
      }

    // Translate back.
    g.translate(-x, -y);
    
    return;
    }

    }
