package xyz.sellevia.html.handler;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.HtmlStyleTable;
import xyz.sellevia.element.Style;
import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Top-level parser state.
 */
public final class DocumentHandler extends ParserState
{

   /**
    * The top-level flow handler.
    */
   private FlowHandler blockRoot;
   
   /**
    * The current handler. The current handler stands for the current element
    * to which new flowing (inline) text is added.
    */
   private ElementHandler currentHandler;

   /**
    * The look-up cache. Holds the looked-up values, or this handler as a
    * marker for values that were not found.
    */
   private Object[] cache;

   // Shared constructor logic
   {
      // There is one slot per lookupProperty index, so an index of 8 or more throws
      // ArrayIndexOutOfBoundsException.
      cache = new Object[HtmlStyleTable.TAG_IDS.length];
   }
   
   /**
    * Creates a new document handler.
    */
   public DocumentHandler()
   {
      
   }
   
   /*
    * IMPLEMENTATION
    * ==================================================
    */

   /**
    * Prepares and initializes the top-level structures.
    */
   @Override
   protected final void begin() throws GeneratorException
   {
      blockRoot = new FlowHandler(this); 

      // The root handler is attached without starting the render node.
      blockRoot.closeBlock(false);

      // Passes a pending top space on to the root handler
      int topSpace;
      // Only a positive top space is moved; clearing it in the state keeps it from being applied
      // twice.
      if ((topSpace = state.getTopSpace()) > 0) {
         blockRoot.requestTopSpace(topSpace);
         state.setTopSpace(0);
      }
   }
   
   /**
    * Finishes processing and clears the data structures.
    */
   @Override
   protected final void end() throws GeneratorException
   {
      // Keeps the pending space of the root handler
      state.setTopSpace(this.blockRoot.pendingSpace());
   
      // This detaches the root handler without finishing the node, mirroring closeBlock(false) in
      // begin.
      blockRoot.openBlock(false);
      blockRoot = null;
      
      currentHandler = null;
      // Both hits and "not found" markers are cleared, so the next run looks every value up again.
      Arrays.fill(cache, null);
   }
   
   /**
    * Nominates the current handler. The current handler points to the
    * base handler of the currently processed element and is responsible
    * for handling parse events.
    */
   final void setCurrentHandler(ElementHandler handler)
   {
      this.currentHandler = handler;
   }
   
   /**
    * Returns the cached style object or <code>null</code> if the value
    * was not found.
    */
   final Style lookupProperty(int index)
   {
      Object style; 

      // This handler serves as the "not found" marker, which keeps a null slot free to mean "not
      // looked up yet".
      if ((style = cache[index]) == this) {
         return null;
      }
      if (style == null) {
         // Cache miss: look-up value
         int metricId = HtmlStyleTable.TAG_IDS[index];
         // The generators are walked from the state's parent upward, and the first non-null value
         // wins; the walk ends once getParent returns null.
         AbstractGenerator target = state.getParent();
         while ((style = target.getTemplateSource().getPropertyValue(metricId)) == null) {
            if ((target = target.getParent()) == null) {
               break;
            }
         }
         // Update cache
         cache[index] = (style != null ? style : this);
      }
      return (Style) style;
   }
   
   /*
    * HTML HANDLING
    * ==================================================
    */
   
   /**
    * Handles text events
    */
   @Override
   public final void handleText(char[] text, int dataLoc)
   {
      // Errors are reported instead of thrown, so one failing event does not stop the remaining
      // events; a null current handler is reported the same way.
      try {
         currentHandler.writeText(text);
      } catch (Throwable e) {
         reportError(e);
      }
   }
   
   /**
    * Handles open tags
    */
   @Override
   public final void handleStartTag(HTML.Tag tag, MutableAttributeSet attrs, int dataLoc)
   {
      try {
         currentHandler.openTag(tag, attrs);
      } catch (Throwable e) {
         reportError(e);
      }
   }
   
   /**
    * Handles close tags by dispatching the event to the current handler.
    */
   @Override
   public final void handleEndTag(HTML.Tag tag, int dataLoc)
   {
      try {
         currentHandler.closeTag(tag);
      } catch (Throwable e) {
         reportError(e);
      }
   }
   
   /**
    * Handles simple (empty) tags.
    */
   @Override
   public final void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrs, int dataLoc)
   {
      try {
         currentHandler.emptyTag(tag, attrs);
      } catch (Throwable e) {
         reportError(e);
      }
   }
   /*
    * STYLE SUPPORT
    * ==================================================
    */

   private static final String[] namedColors = new String[]
   {
      // Color names and their values
      "Black", "#000000",
      "Silver", "#C0C0C0",
      "Gray", "#808080",
      "White", "#FFFFFF",
      "Maroon", "#800000",
      "Red", "#FF0000",
      "Purple", "#800080",
      "Fuchsia", "#FF00FF",
      "Green", "#008000", 
      "Lime", "#00FF00",
      "Olive", "#808000",
      "Yellow", "#FFFF00",
      "Navy", "#000080",
      "Blue", "#0000FF",
      "Teal", "#008080",
      "Aqua", "#00FFFF"
   };
   
   /**
    * Returns a color instance from the specified color definition string.
    * The color string can be either one of the named colors or a string
    * that can be parsed by {@link SwingUtils#parseHexColor(String)}.
    * 
    * @param color The color definition string.
    * 
    * @return The corresponding color instance or <code>null</code> if the color
    * definition cannot be parsed.
    */
   public static Color parseColor(String color)
   {
      // A null or empty string gives null.
      if (StringUtil.isNotEmpty(color)) {
         color = color.trim();
         try {
            // A leading '#' goes straight to the hex parser without checking the names.
            if (color.charAt(0) == '#') {
               return SwingUtils.parseHexColor(color);
            }
            // Names match case-insensitively, so "navy" resolves through "#000080".
            for (int i = 0; i < namedColors.length; i += 2) {
               if (color.equalsIgnoreCase(namedColors[i])) {
                  return SwingUtils.parseHexColor(namedColors[i + 1]);
               }
            }
            // Any other string is handed to the hex parser as it is.
            return SwingUtils.parseHexColor(color);
         } catch (Exception e) {
            // Any parse failure comes back as null rather than an exception.
            return null;
         }
      }
      return null;
   }

   /**
    * Parses the specified token and returns the alignment encoded as
    * <b>0</b> (left), <b>1</b> (center) or <b>2</b> (right).
    * The token can be one of the following strings:
    * <ul>
    * <li><code>"left"</code>
    * <li><code>"center"</code>
    * <li><code>"right"</code>
    * </ul> 
    * The token matching is case-insensitive.
    * 
    * @param token The token string.
    * 
    * @return The alignment constant or <b>-1</b> if the token can't be matched.
    */
   public static int parseAlign(String token)
   {
      int r = -1;
      if (token != null) {
         // Surrounding whitespace is ignored, so " Center " yields 1.
         token = token.trim();
         if (token.equalsIgnoreCase("left")) {
            r = 0;
         } else if (token.equalsIgnoreCase("center")) {
            r = 1;
         } else if (token.equalsIgnoreCase("right")) {
            r = 2;
         }
      }
      return r;
   }
   
   /**
    * Parses the specified token and returns the alignment encoded as
    * <b>0</b> (top), <b>1</b> (middle) or <b>2</b> (bottom).
    * The token can be one of the following strings:
    * <ul>
    * <li><code>"top"</code>
    * <li><code>"middle"</code>
    * <li><code>"bottom"</code>
    * </ul> 
    * The token matching is case-insensitive.
    * 
    * @param token The token string.
    * 
    * @return The alignment constant or <b>-1</b> if the token can't be matched.
    */
   public static int parseVerticalAlign(String token)
   {
      int r = -1;
      if (token != null) {
         // Surrounding whitespace is ignored, so " Bottom " yields 2.
         token = token.trim();
         if (token.equalsIgnoreCase("top")) {
            r = 0;
         } else if (token.equalsIgnoreCase("middle")) {
            r = 1;
         } else if (token.equalsIgnoreCase("bottom")) {
            r = 2;
         }
      }
      return r;
   }
   
}
