package xyz.sellevia.html.handler;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;

/**
 * The color, face and size of an HTML FONT tag.
 */
final class FontSpec
{
   /**
    * Size of each HTML font size 1 to 7 relative to the base font size, which is size 3.
    */
   private static final float[] SIZE_FACTORS = { 0.6f, 0.8f, 1.0f, 1.2f, 1.5f, 2.0f, 3.0f };

   /** Font color, or null. */
   Color color;

   /** Font face list, or null. */
   String face;

   /** HTML font size 1 to 7; 0 when the tag sets no size. */
   private int size;

   FontSpec(AttributeSet attrs)
   {
      color = DocumentHandler.parseColor((String)attrs.getAttribute(HTML.Attribute.COLOR));
      face = (String)attrs.getAttribute(HTML.Attribute.FACE);

      // "+n" and "-n" are relative to size 3.
      String value = (String)attrs.getAttribute(HTML.Attribute.SIZE);
      if (value != null)
      {
         value = value.trim();
         try
         {
            if (value.startsWith("+"))
               size = 3 + Integer.parseInt(value.substring(1));
            else if (value.startsWith("-"))
               size = 3 - Integer.parseInt(value.substring(1));
            else
               size = Integer.parseInt(value);
            size = Math.max(1, Math.min(7, size));
         }
         catch (NumberFormatException e)
         {
            size = 0;
         }
      }
   }

   /**
    * Returns the point size for this tag's size, taken relative to the base size; without a size
    * the given size is kept.
    */
   final int adjustSize(int pts, int base)
   {
      if (size == 0)
         return pts;
      return Math.round(base * SIZE_FACTORS[size - 1]);
   }
}
