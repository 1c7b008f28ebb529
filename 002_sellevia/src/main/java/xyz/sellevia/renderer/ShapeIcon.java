package xyz.sellevia.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

import xyz.sellevia.util.ImageUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Implementation of a small colored shape or image for display in trees and
 * property settings boxes.
 */

public final class ShapeIcon implements Icon
{
  /**
   * Indexed by shape style 0 to 3. Style 3 has zero size, so nothing is drawn for it.
   */
  private static final int[] shapeWidths = new int[] { 6, 7, 6, 0 };
  private static final int[] shapeHeights = new int[] { 6, 7, 6, 0 };
  
  private int width, height, shapeStyle = 0;
  private Color color = null;
  private Image image = null;
  private Dimension imageSize;


  //--------------------------------------------------------------------------
  // Lifetime
  //--------------------------------------------------------------------------
  
  
  /**
   * Creates a new icon with default size (7x7).
   */
  public ShapeIcon()
  {
    width = height = 7;
  }
  
  
  /**
   * Creates a new icon with the larger size (15x15). The arguments are not
   * used.
   */
  public ShapeIcon(int w, int h)
  {
    // The arguments are ignored, and the size is always 15x15.
    width = height = 15;
  }


  //--------------------------------------------------------------------------
  // Operations
  //--------------------------------------------------------------------------
  
  
  /**
   * Sets the width and height of the icon.
   */
  public final void setSize(int w, int h)
  {
    width = w;
    height = h;
  }
  
  
  /**
   * Sets the shape to display: 0 = square, 1 = circle, 2 = solid, 3 = none.
   * Other values select 0.
   */
  public final void setShapeStyle(int shape)
  {
    // Out-of-range styles fall back to 0, so the size arrays are never indexed outside 0 to 3.
    shapeStyle = (shape >= 0) && (shape <= 3) ? shape : 0;
  }
  
  
  /**
   * Sets the color to display. Pass null to use the component's foreground
   * color.
   */
  public final void setColor(Color c)
  {
    color = c;
  }
  
  
  /**
   * Sets an image to display instead of the shape. Large images are scaled
   * down. Returns false on failure, in which case no image is set.
   */
  public final boolean setImage(String localPath)
  {
    Image img;
    Dimension size;
    
    // Cleared first, so a failed load leaves the icon drawing its shape.
    image = null;
    imageSize = null;
    // A load is accepted only with text in the path and a positive width and height.
    if (StringUtil.hasText(localPath) && 
         ((size = ImageUtil.getImageSize(img = ImageUtil.loadImage(localPath))).width > 0) &&
          (size.height > 0))
    {
      image = img;
      imageSize = size;
      return true;
    }
    
    return false;
  }


  //--------------------------------------------------------------------------
  // Icon contract
  //--------------------------------------------------------------------------
  
  
  /**
   * Implements Icon.
   */
  public final int getIconWidth()
  {
    return width;
  }
  
  
  /**
   * Implements Icon.
   */
  public final int getIconHeight()
  {
    return height;
  }


  /**
   * Implements Icon.
   */
  public final void paintIcon(Component c, Graphics g, int x, int y)
  {
    if (image != null)
    {
      // scale image if necessary
      Dimension size;
      if (((size = imageSize).width > width) ||
          (size.height > height))
      {
        // constrain height by aspect ratio and icon height
        float w, h, aspectRatio;
        aspectRatio = (w = (float) size.width) / 
          (h = (float) size.height);
        if (w > width)
          h = width / aspectRatio;
        if (h > height)
          h = height;
          
        // build the scaled dimension from the constrained height
        size = ImageUtil.scaleDimension(null, h * aspectRatio, h);
      }
      
      // position and draw the image
      x += (width - size.width) / 2;
      g.drawImage(image, x, y, size.width, size.height, c);
    }
    else
    {
      // A null color falls back to the component's foreground.
      g.setColor((color != null) ? color : c.getForeground());
  
      int w, h;
      w = shapeWidths[shapeStyle];
      h = shapeHeights[shapeStyle];
      // Centers the shape with integer division. A 15-wide icon and 7-wide shape give an offset of
      // 4; 7 and 6 give 0.
      x += (width - w) / 2;
      y += (height - h) / 2;
        
      // Style 3 has no case, so only the color is set.
      switch (shapeStyle)
      {
        case 2:   // solid square
          g.fillRect(x, y, w, h);
          break;
  
        // The two overlapping bars leave the four corner pixels unpainted.
        case 0:   // square: horizontal and vertical bars
          // vertical bar
          g.fillRect(x + 1, y, w - 2, h);
  
          // horizontal bar
          g.fillRect(x, y + 1, w, h - 2);
          break;
          
        // A ring built from short edges and four single corner pixels. With w = 6, each edge is 2
        // pixels long.
        case 1:   // circle outline: top, bottom, left, right + corners
          // top and bottom edges
          g.fillRect(x + 2, y, w - 4, 1);
          g.fillRect(x + 2, y + h - 1, w - 4, 1);
          
          // left and right edges
          g.fillRect(x, y + 2, 1, h - 4);
          g.fillRect(x + w - 1, y + 2, 1, h - 4);
  
          // corner pixels
          g.fillRect(x + 1, y + 1, 1, 1);
          g.fillRect(x + 1, y + h - 2, 1, 1);
          g.fillRect(x + w - 2, y + 1, 1, 1);
          g.fillRect(x + w - 2, y + h - 2, 1, 1);
          break;
      }
    }
  }
}
