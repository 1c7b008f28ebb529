package xyz.sellevia.util;

import java.awt.Point;

import javax.swing.JViewport;

/**
 * Viewport whose view position never changes through setViewPosition.
 */
final class NonScrollingViewport extends JViewport
  {


  /**
   * Ignores all view position changes.
   */
  @Override
  public final void setViewPosition(Point p)
    {
    return;
    }


  } // class NonScrollingViewport
