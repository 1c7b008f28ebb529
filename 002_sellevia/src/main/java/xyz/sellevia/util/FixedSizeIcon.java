/*
 * An Icon that paints nothing and only reserves space; its size comes from the public width and
 * height fields, which callers may change later, and defaults to 0 by 0.
 */
package xyz.sellevia.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public final class FixedSizeIcon implements Icon
{
  public int width, height;

  // Construct from arguments
  //
  public FixedSizeIcon()                { width =  0;     height = 0;      }
  public FixedSizeIcon(int w, int h)    { width =  w;     height = h;      }

  // Implement Icon interface
  //
  public final int getIconWidth()       { return width;   }
  public final int getIconHeight()      { return height;  }

  public final void paintIcon(Component c, Graphics g, int x, int y) {}
}
