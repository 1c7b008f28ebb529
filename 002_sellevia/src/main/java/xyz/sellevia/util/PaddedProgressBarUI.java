/*
 * Metal progress bar UI that keeps the progress string at least 4 pixels from the left.
 */
package xyz.sellevia.util;

import java.awt.Graphics;
import java.awt.Point;

import javax.swing.plaf.metal.MetalProgressBarUI;

final class PaddedProgressBarUI extends MetalProgressBarUI
  {


  @Override
  protected final Point getStringPlacement(Graphics g,
      String progressString, int x, int y, int width, int height)
    {
    Point p = super.getStringPlacement(g, progressString, x, y, width, height);
    // Only x is clamped; y stays as the superclass computed it.
    if (p.x < 4)
      p.x = 4;
    return p;
    }


  } // class PaddedProgressBarUI
