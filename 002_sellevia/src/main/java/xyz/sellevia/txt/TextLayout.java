/*
 * Plain-text writer state shared by the TXT render nodes. It tracks indentation in points and in
 * characters, a pending vertical gap, and whether the current line already holds its indent. Gaps
 * are reserved as a maximum and flushed as one line break per 10 points; indentation becomes one
 * space per 8 points plus the character count. Callers pair ensureIndent or writeIndent with
 * endIndent so each started line is ended once. Text goes through toAscii first unless the output
 * encoding is Unicode.
 */
package xyz.sellevia.txt;

import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.ImageWriter;
import xyz.sellevia.util.StringUtil;

public final class TextLayout extends ImageWriter {
 
    // fields
    private boolean passThrough;
    private float indentPoints;
    private int indentChars;
    /**
     * Package-visible so TextIndentBlock can read and replace it directly through getSpacing and
     * setSpacing.
     */
    float pendingGap;
    /**
     * True once the current line's indent has been written; endIndent ends a line only when this
     * is set.
     */
    private boolean indentWritten;

    // constructor
    public TextLayout(TextDocument doc) {
        super(doc);
        // When passThrough is set, toAscii returns text unchanged.
        passThrough = format.isUnicodeEncoding();
    }

    @Override
    protected final void reset() {
      super.reset();
      // Clears all layout state so a reused writer starts with no indent, no gap and no open line.
      pendingGap    = 0;
      indentPoints  = 0;
      indentChars   = 0;
      indentWritten = false;
    }
    
    final String toAscii(String text) {
      // convert special Latin-1 characters to plain Ascii

      if(passThrough)
        return text;
        
      int textLength = text.length();
      // The ten spare chars leave room for expansions such as "..." or "(TM)" before the buffer
      // must grow.
      StringBuffer s = new StringBuffer(textLength + 10);
      for(int i = 0; i < textLength; i++) {
        char c = text.charAt(i);
        switch(c) {
          // Single-quote variants from the 0x80-0x9F range and from the U+2000 punctuation block
          // all become an ASCII apostrophe.
          case 0x82:
          case 0x91:
          case 0x92:
          case 0x2018:
          case 0x2019:
          case 0x201A:
            s.append('\'');
            break;

          case 0x84:
          case 0x93:
          case 0x94:
          case 0x201C:
          case 0x201D:
          case 0x201E:
            s.append('\"');
            break;
             
          case 0x85:
          case 0x2026:
            s.append("...");
            break;
            
          case 0x95:
          case 0x2022: 
            s.append('*');
            break;
          
          case 0xA0:
            s.append(' ');
            break;
  
          case 0xAE:
            s.append("(R)");
            break;
                       
          case 0xA9:
            s.append("(C)");
            break;
                       
          case 0x99:
          case 0x2122:
            s.append("(TM)");
            break;
            
          // Any unlisted character, including other non-ASCII ones, is copied unchanged.
          default:
            s.append(c);
            break;
        }
      }
      return s.toString();
    }

    final void reserveGap(float f) {
      // Keeps the largest gap requested, so gaps from adjacent blocks do not add up: reserving 12
      // and then 8 leaves 12.
      if (pendingGap < f)
         pendingGap = f;
    }

    final void flushGap(GeneratorContext context) {
      if (pendingGap > 0) {
        // One break per whole 10 points, truncated: a gap of 25 writes 2 breaks, and a gap under
        // 10 writes none but is still cleared.
        for (int i = (int) (pendingGap / 10.0F); --i >= 0;)
          context.writeLineBreak(true);
      }
      pendingGap = 0.0F;
    }

    final void addIndentPoints(float f) {
      indentPoints += f;
      // Clamped at zero, so removing more than was added leaves no indent rather than a negative
      // one.
      if (indentPoints < 0.0F)
        indentPoints = 0.0F;
    }

    final void addIndentChars(int i) {
      indentChars += i;
      if (indentChars < 0)
        indentChars = 0;
    }

    private int indentWidth() {
      // Points become columns at 8 per space, truncated, plus the char indent: 20 points and 2
      // chars give 2 + 2 = 4 spaces.
      return (int) (indentPoints / 8F) + indentChars;
    }

    private String indentString() {
      int i = indentWidth();
      StringBuffer sb = new StringBuffer(i);
      while (--i >= 0)
        sb.append(' ');
      return sb.toString();
    }

    final void writeIndent(GeneratorContext context) {
      context.writeText(indentString());
      indentWritten = true;
    }

    final void ensureIndent(GeneratorContext context) {
      if (!indentWritten)
        writeIndent(context);
    }

    final void endIndent(GeneratorContext context) {
      if (indentWritten) {
        context.writeLineBreak(true);
        indentWritten = false;
      }
    }

    final void writeLines(GeneratorContext context, String s) {
      int i = 0;
      String indent = null;
      int j;
      // The first segment gets no indent, because the caller's line is already started. Each
      // newline ends the line and opens the next with the current indent string, built once on
      // first use. The text after the last newline is written with no trailing break.
      while ((j = s.indexOf('\n', i)) >= 0) {
        context.writeText(s.substring(i, j));
        context.writeLineBreak(true);
        if(indent == null) {
        	indent = indentString();
        }
        context.writeText(indent);
        i = j + 1;
      }
      context.writeText(s.substring(i));
    }

    /**
     * The rule fills up to column 80 after the indent; e.g. indent 10 gives 70 dashes. Its line is
     * left started, so endIndent ends it. At indent 80 or more only a line break is written.
     */
    final void writeRule(GeneratorContext context) {
      int i;
      if ((i = indentWidth()) < 80) {
        StringBuffer sb = new StringBuffer(80);
        sb.append(indentString());
        sb.append(StringUtil.repeatChar('-', 80 - i));
        context.writeRaw(sb.toString());
        indentWritten = true;
      } else {
        context.writeLineBreak(true);
      }
    }


}
