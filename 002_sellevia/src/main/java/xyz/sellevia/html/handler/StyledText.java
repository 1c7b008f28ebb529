/*
 * Tracks inline HTML formatting while text is streamed to an ElementRenderer, and answers property
 * lookups from that state during rendering. openTag and closeTag keep nesting counters for B,
 * STRONG, I, EM, CODE, TT, U, S and STRIKE, a bit stack for SUB/SUP and a stack of FONT specs.
 * appendText, appendBreak and appendSpace collapse whitespace or keep preformatted lines, and wrap
 * each renderer call in begin and end. Between those two calls this object is the renderer's
 * source, so getPropertyValue and hasEntry answer first from the tag state, then from a Style
 * picked by currentStyle, then from the superclass. Renderer result flags are ORed into
 * context.renderFlags.
 */
package xyz.sellevia.html.handler;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import xyz.sellevia.element.HtmlStyleTable;
import xyz.sellevia.element.PageConstants;
import xyz.sellevia.element.Style;
import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueAccessor;

/**
  StyledText targets raw text masses with interspersed tags,
  indicating Strong/Emphasis/SUB/SUP/&c.  It carries style for those
  container HTML style tags.
*/
public final
class  StyledText extends ValueAccessor
{
   // font size in percent of the base size, per size level
   private
   final static int[]   sizeScales = new int[]
   {
      200, 160, 120, 100,
         90,  80,
   };

   /**
    * Owning document handler: supplies the base source that begin and end swap, the renderFlags
    * accumulator and the Style lookup used by currentStyle.
    */
   private
   DocumentHandler   context;

   /**
    * Nesting counters: each matching open tag adds one and each close subtracts one, and any value
    * above zero turns its property on.
    */
   private
   int      boldDepth = 0,
            strongDepth = 0,
            italicDepth = 0,
            emDepth  = 0,
            codeDepth = 0,
            ttDepth = 0,
            underlineDepth = 0,
            sTagDepth = 0,
            strikeDepth = 0,
            scriptDepth = 0;

   // one bit per nesting level of SUB/SUP, set for SUP
   private
   int      scriptBits = 0;

   /**
    * Set by other handlers in the package; switches appendText to line-by-line output and makes
    * currentStyle pick lookupProperty(1) when no size level is set.
    */
   boolean     preformatted = false;
   /**
    * Last line of the previous preformatted text, held back until more non-empty preformatted text
    * arrives; null when nothing is held.
    */
   String      pendingLine = null;

   /**
    * Zero means no size level; a value n from 1 up reads sizeScales[n-1] and
    * HtmlStyleTable.LEVELS[n-1], so it must not exceed six here.
    */
   int         sizeLevel = 0;

   /**
    * When set, plain text and spaces go to renderRaw with mode 2 instead of 0, the mode the
    * preformatted branch always uses.
    */
   boolean     keepSpace = false;

   /**
    * FONT specs in opening order, innermost last; created on the first FONT tag and never cleared
    * back to null.
    */
   private
   Vector      fontStack = null;
   /**
    * Color of the innermost open FONT that gave one; closeTag recomputes it from the stack.
    */
   private
   Color       fontColor = null;


   /**
    * Until begin runs, this object's source is the base source itself.
    */
   StyledText(DocumentHandler context)
   {
      this.context = context;
      this.source = context.baseSource;
   }


   /**
    * Drops any pending space, pending break and the after-space mark, so the next text starts with
    * no whitespace carried over.
    */
   final
   void     reset()
   {
      trailingSpace = false;
      pendingBreak = false;
      afterSpace = false;
   }


   /**
    * Saves the base source's current source in this.source, then makes this object the renderer's
    * source so lookups during rendering come here first.
    */
   final
   void     begin(ElementRenderer renderer)
   {
      this.source = context.baseSource.getSource();

      renderer.setSource(this);
   }


   /**
    * Must follow every begin; this.source then points at the base source again, as it does after
    * construction.
    */
   final
   void     end()
   {
      // put the base source back
      context.baseSource.setSource(source);
      this.source = context.baseSource;
   }


   /**
    * A whitespace character was trimmed from the end of the last text; appendSpace emits it later
    * as a single space.
    */
   boolean  trailingSpace;
   /**
    * A first break is only recorded here; a second break or the next space turns it into a
    * rendered line break.
    */
   private
   boolean  pendingBreak;
   /**
    * A space was just emitted, so appendText drops one leading whitespace character of the next
    * text.
    */
   private
   boolean  afterSpace;


   final
   void     appendText(ElementRenderer renderer, char[] text)
   {
      begin(renderer);

      // Preformatted text keeps its newlines: each line is rendered raw, with line breaks between
      // lines.
      if (preformatted)
      {
         String   line = new String(text);
                  line = StringUtil.removeChar(line, '\r');

         if (line.length() != 0)
         {
            int flags = 0;

            // the last line of the previous text is completed now
            if (pendingLine != null)
            {
               // The held line goes out on a new line, ahead of the new text. Example: "a\nb\nc"
               // renders a, break, b and holds c; a following "d" renders break, c, then d on the
               // same line as c.
               flags |= renderer.renderLineBreak();
               flags |= renderer.renderRaw(pendingLine, 2);
            }

            List     lines = StringUtil.split(line, '\n', false);
            int      n = lines.size();

            // The last piece is held unless the text is a single line or that piece is empty; then
            // n keeps it in the loop below.
            pendingLine = (String)lines.get(n-1);

            if (n < 2 || StringUtil.isEmpty(pendingLine))
               pendingLine = null;
            else
               n--;

            for (int i=0; i < n; i++)
            {
               if (i > 0)
                  flags |= renderer.renderLineBreak();
               flags |= renderer.renderRaw((String)lines.get(i), 2);
            }

            context.renderFlags |= flags;
         }
      }
      else
      {
         int      oset = 0,
                  len = text.length;

         // Only one character is trimmed at each end. Example: after a space, " foo " renders
         // "foo" and sets trailingSpace.
         if (afterSpace && Character.isWhitespace(text[0]))
         {  oset++; len--;}

         // A lone whitespace text with no space before it renders nothing here and only sets
         // trailingSpace.
         if (len > 0 && Character.isWhitespace(text[oset + len - 1]))
         {  len--;
            trailingSpace = true;
         }
         if (len > 0)
         {
            String   line = new String(text, oset, len);

            context.renderFlags |= renderer.renderRaw(line,
                  keepSpace ? 2 : 0);
            // Reached only after non-empty text was rendered, so a following text keeps its
            // leading whitespace.
            afterSpace = false;
         }
      }

      end();
   }


   final
   void     appendBreak(ElementRenderer renderer)
   {
      // Two breaks in a row render one line break now and leave pendingBreak set, so a following
      // space or break renders one more.
      if (pendingBreak)
      {
         begin(renderer);
         context.renderFlags |= renderer.renderLineBreak();
         end();
      }
      else
         pendingBreak = true;
      // A break swallows any space trimmed from the text before it.
      trailingSpace = false;
   }


   final
   void     appendSpace(ElementRenderer renderer)
   {
      // Nothing is rendered when neither a trimmed space nor a break is pending, so repeated
      // spaces collapse to one.
      if (trailingSpace || pendingBreak)
      {
         begin(renderer);

         // A pending break takes the place of the space instead of adding to it.
         if (pendingBreak)
         {
            context.renderFlags |= renderer.renderLineBreak();
            pendingBreak = false;
         }
         else
            context.renderFlags |= renderer.renderRaw(" ",
               keepSpace ? 2 : 0);

         trailingSpace = false;
         afterSpace = true;
         end();
      }
   }


   /**
    * Returns true when the tag is one of the inline tags tracked here, false so the caller can
    * handle any other tag.
    */
   final
   boolean  openTag(HTML.Tag tag, MutableAttributeSet attrs)
   {
      if (tag == HTML.Tag.B)
      {
         boldDepth++;
         return true;
      }
      if (tag == HTML.Tag.STRONG)
      {
         strongDepth++;
         return true;
      }
      if (tag == HTML.Tag.I)
      {
         italicDepth++;
         return true;
      }
      if (tag == HTML.Tag.EM)
      {  emDepth++;
         return true;
      }
      if (tag == HTML.Tag.CODE)
      {  codeDepth++;   return true;
      }
      if (tag == HTML.Tag.TT)
      {  ttDepth++;   return true;
      }
      if (tag == HTML.Tag.U)
      {  underlineDepth++;
         return true;
      }
      if (tag == HTML.Tag.S)
      {  sTagDepth++;
         return true;
      }
      if (tag == HTML.Tag.STRIKE)
      {
         strikeDepth++;
         return true;
      }
      if (tag == HTML.Tag.SUB)
      {
         // Each SUB or SUP shifts a new bit into scriptBits, 1 for SUP; past 32 levels only
         // scriptDepth counts, and closeTag stops shifting there too, so the bits stay aligned.
         // Example: SUB then SUP leaves the low bits 01.
         if (++scriptDepth <= 32)   // the bits hold 32 levels
            scriptBits <<= 1;
         return true;
      }
      if (tag == HTML.Tag.SUP)
      {
         if (++scriptDepth <= 32)
         {
            scriptBits <<= 1;
            scriptBits |= 1;
         }
         return true;
      }

      if (tag == HTML.Tag.FONT)
      {
         if (fontStack == null)
            fontStack = new Vector();
         FontSpec fs = new FontSpec(attrs);
         fontStack.add(fs);

         // A FONT without a color leaves the enclosing color in effect.
         if (fs.color != null)
            fontColor = fs.color;

         return true;
      }

      return false;
   }


   /**
    * Mirrors openTag: returns true for the same tags and undoes what their opening did.
    */
   final
   boolean  closeTag(HTML.Tag tag)
   {
      if (tag == HTML.Tag.B)
      {  boldDepth--;
         return true;
      }
      if (tag == HTML.Tag.STRONG)
      {  strongDepth--;
         return true;
      }
      if (tag == HTML.Tag.I)
      {
         italicDepth--;
         return true;
      }
      if (tag == HTML.Tag.EM)
      {  emDepth--;
         return true;
      }
      if (tag == HTML.Tag.CODE)
      {  codeDepth--;   return true;
      }
      if (tag == HTML.Tag.TT)
      {  ttDepth--;   return true;
      }
      if (tag == HTML.Tag.U)
      {  underlineDepth--;
         return true;
      }
      if (tag == HTML.Tag.S)
      {  sTagDepth--;
         return true;
      }
      if (tag == HTML.Tag.STRIKE)
      {
         strikeDepth--;
         return true;
      }
      // Both tags pop the innermost bit; closing with no open SUB or SUP changes nothing.
      if (tag == HTML.Tag.SUB || tag == HTML.Tag.SUP)
      {
         if (scriptDepth > 0)
         {
            if (scriptDepth <= 32)
               scriptBits >>= 1;
            scriptDepth--;
         }
         return true;
      }

      if (tag == HTML.Tag.FONT)
      {
         if (fontStack != null && !fontStack.isEmpty())
         {
            int   i = fontStack.size() - 1;
            fontStack.setSize(i);
            // After popping, the color is searched from the new innermost FONT outward and stays
            // null when none of them gives one.
            fontColor = null;

            // the color of the nearest enclosing FONT that has one
            while (--i >= 0)
            {
               FontSpec fs = (FontSpec)fontStack.get(i);
               if ((fontColor = fs.color) != null)
                  break;
            }
         }
         return true;
      }

      return false;
   }


   /**
    * Picks a Style in this order: the size level's entry, then the preformatted style, then the
    * CODE/TT style; null when none applies.
    */
   private
   Style    currentStyle()
   {
      Style    style = null;

      if (sizeLevel > 0)
         style = context.lookupProperty(
            HtmlStyleTable.LEVELS[sizeLevel-1]);

      else
      if (preformatted)
         style = context.lookupProperty(1);

      else
      if (codeDepth > 0 || ttDepth > 0)
         style = context.lookupProperty(0);

      return style;
   }


   @Override
   public
   final Object  getPropertyValue(int property)
   {
      Style    style = currentStyle();

      // Properties in the group masked to 16777216 are answered with the Style object itself when
      // it is a character style, else by the superclass.
      switch (property & 0x7f000000)
      {
         case 16777216:
            if (style != null && style.isCharStyle())
               return style;

            return super.getPropertyValue(property);
      }

      switch (property)
      {
         // The innermost FONT with a face wins, then the Style's entry, then "Courier New" inside
         // CODE, TT or preformatted text; otherwise the shared tail below decides.
         case 34603009:
            if (fontStack != null && !fontStack.isEmpty())
            {
               for (int i = fontStack.size(); --i >= 0; )
               {
                  FontSpec fs = (FontSpec)fontStack.get(i);
                  if (fs.face != null)
                     return fs.face;
               }
            }
            if (style != null && style.hasEntry(property))
               return style.getPropertyValue(property);
            if (codeDepth > 0 || ttDepth > 0 || preformatted)
               return "Courier New";

         break;

         // Size case: start from the inherited value or 10, scale it by the size level, make it
         // one point smaller for code, then let each FONT adjust it.
         case 34668545:
            {
               if (style != null && style.hasEntry(property))
                  return style.getPropertyValue(property);

               // 10 if not given further up
               Object   obj = super.getPropertyValue(34668545);
                        obj = (obj != null) ? (Object)((Number)obj).intValue() : (Object)10;
               int      base = ((Number)obj).intValue();
               int      pts = base;

               if (sizeLevel > 0)
               {
                  // Adding 50 rounds to the nearest point. Example: base 10 at level 1 gives
                  // (10*200+50)/100 = 20, and 19 inside CODE.
                  pts = (pts * sizeScales[sizeLevel - 1] + 50) / 100;
                  if (pts <= 0) pts = base;
                  if (codeDepth > 0 || ttDepth > 0)
                  {
                     if(--pts<=0)pts=base;
                  }
               }
               else
               if (codeDepth > 0 || ttDepth > 0 || preformatted)
               {
                  // Code or preformatted text without a size level loses one point, so 10 becomes
                  // 9, but never drops below 1.
                  if (pts > 1) pts--;
               }

               // FONT tags adjust the size relative to the base size
               if (fontStack != null && !fontStack.isEmpty())
               {
                  // FONT adjustments use the value of property 252706818 as their base, or 10 when
                  // it is not given.
                  obj = super.getPropertyValue(252706818);
                  obj = (obj != null) ? (Object)((Number)obj).intValue() : (Object)10;
                  base = ((Number)obj).intValue();

                  for (int i = 0, n = fontStack.size(); i < n; i++)
                  {
                     FontSpec fs = (FontSpec)fontStack.get(i);
                     // Specs are applied outermost first, each taking the size left by the one
                     // before.
                     pts = fs.adjustSize(pts, base);
                  }
               }

               return MathUtil.toValue(pts);
            }

         case 34734081:
            if (boldDepth > 0 || strongDepth > 0)
               return Boolean.TRUE;
            // Any size level makes text bold unless its Style gives its own entry.
            if (sizeLevel > 0)
            {
               if (style != null && style.hasEntry(property))
                  return style.getPropertyValue(property);
               return Boolean.TRUE;
            }
            break;

         case 34734082:
            if (italicDepth > 0 || emDepth > 0)
               return Boolean.TRUE;
            break;

         case 35651585:
            if (underlineDepth > 0)
               return Boolean.TRUE;
            break;

         case 35651586:
            if (sTagDepth > 0 || strikeDepth > 0)
               return Boolean.TRUE;
            break;

         // scriptBits & 1 is the innermost tag, so scriptValues[1] is used for SUB and
         // scriptValues[2] for SUP.
         case 35651587:
            // the innermost of SUB/SUP decides
            if (scriptDepth > 0)
               return MathUtil.toValue(
                  PageConstants.scriptValues[(scriptBits & 1) + 1]);
            break;

         case 38797315:
            if (preformatted)
               return Boolean.TRUE;
            break;

         // Here a Style entry comes before the FONT color, unlike the face case where FONT comes
         // first.
         case 36700161:
            if (style != null && style.hasEntry(property))
               return style.getPropertyValue(property);
            if (fontColor != null)
               return fontColor;
            break;
      }

      // Shared tail for every case that did not return: the current Style, then the superclass.
      if (style != null && style.hasEntry(property))
         return style.getPropertyValue(property);

      return super.getPropertyValue(property);
   }


   /**
    * Must agree with getPropertyValue: true wherever that method would answer from this object's
    * state or Style.
    */
   @Override
   public final
   boolean  hasEntry(int property)
   {
      Style    style = currentStyle();

      switch (property & 0x7f000000)
      {
         // For this group the answer depends only on the Style being a character style; the
         // superclass is not asked.
         case 16777216:
            if (style != null && style.isCharStyle())
               return true;

            return false;
      }

      switch (property)
      {
         case 34603009:
            // Any open FONT reports a face entry, even when none has a face; getPropertyValue then falls
            // back.
            if (fontStack != null && !fontStack.isEmpty())
            {
               int   i = fontStack.size();
               if (--i < 0)
                  break;
               FontSpec fs = (FontSpec)fontStack.get(i);
                  return true;
            }
            if (codeDepth > 0 || ttDepth > 0 || preformatted)
               return true;
            break;

         // Any size level, code or preformatted context or open FONT counts, since each of them
         // changes the computed size.
         case 34668545:
            if (sizeLevel > 0)
               return true;
            if (codeDepth > 0 || ttDepth > 0 || preformatted)
               return true;
            if (fontStack != null && !fontStack.isEmpty())
               return true;
            break;

         case 34734081:
            if (boldDepth > 0 || strongDepth > 0)
               return true;
            if (sizeLevel > 0)
            {
               return true;
            }
            break;

         case 34734082:
            if (italicDepth > 0 || emDepth > 0)
               return true;
            break;

         case 35651585:
            if (underlineDepth > 0)
               return true;
            break;

         case 35651586:
            if (sTagDepth > 0 || strikeDepth > 0)
               return true;
            break;

         case 35651587:
            if (scriptDepth > 0)
               return true;
            break;

         case 38797315:
            if (preformatted)
               return true;
            break;

         // Only the FONT color is checked here; a Style color is found by the shared check below.
         case 36700161:
            if (fontColor != null)
               return true;
            break;
      }

      if (style != null && style.hasEntry(property))
         return true;

      return super.hasEntry(property);
   }

}
