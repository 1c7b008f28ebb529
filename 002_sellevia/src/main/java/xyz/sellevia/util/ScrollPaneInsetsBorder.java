/*
 * Metal scroll pane border that paints nothing and reports a fixed Insets object, so it only
 * reserves space around the pane.
 */
package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.plaf.metal.MetalBorders;

/**
 * A MetalBorders.ScrollPaneBorder with a fixed Insets object.
 */
public class ScrollPaneInsetsBorder extends MetalBorders.ScrollPaneBorder
  {


  private Insets insets;


  public ScrollPaneInsetsBorder()
    {
    // Without an argument all four insets are 0, so the border takes no space.
    insets = new Insets(0, 0, 0, 0);
    return;
    }


  public ScrollPaneInsetsBorder(Insets insets)
    {
    this.insets = insets;
    return;
    }


  @Override
  public Insets getBorderInsets(Component c)
    {
    // The stored object itself is returned, so changing it alters this border's insets from then
    // on.
    return insets;
    }


  @Override
  public Insets getBorderInsets(Component c, Insets borderInsets)
    {
    // Reads through the one-argument form, so a subclass override of it also applies here.
    Insets insets = getBorderInsets(c);
    borderInsets.top    = insets.top;
    borderInsets.left   = insets.left;
    borderInsets.right  = insets.right;
    borderInsets.bottom = insets.bottom;
    return borderInsets;
    }

                                                
  /**
   * This implementation does nothing.
   */
  @Override
  public void paintBorder(Component c,
                          Graphics g,
                          int x,
                          int y,
                          int width,
                          int height)
    {
    // Overriding with an empty body stops the superclass outline from being drawn.
    return;
    }


  } // class ScrollPaneInsetsBorder
