package xyz.sellevia.element;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.MathUtil;

/**
 * This class represents a document's style sheet
 *  
 */
public class StyleSheet {

  /** 
   * The array of styles 
   */
  protected Style[] styles = null;
  
  /** 
   * The number of styles in the style sheet  
   */
  protected int count = 0;
  
  /**
   * Keys are the Integer ids handed out by addStyle, or each style's own data key once readFrom or
   * renumberStyles has run. Integer and String keys never collide.
   */
  private HashMap styleMap;
  private int nextId = 0;
  
  private Style defaultParagraphStyle = null;
  private Style defaultCharStyle = null;
  
  private int rangeStart, rangeEnd;
  
  /** 
   * Creates a new empty StyleSheet.
   */
  public StyleSheet() {
    styleMap = new HashMap();
  }
  
  /**
   * Only the array and the map are copied; both copies share the same Style objects. rangeStart
   * and rangeEnd are not carried over.
   */
  private StyleSheet(StyleSheet o) {
    this.styles = o.styles == null ? null : o.styles.clone();
    this.count = o.count;
    this.styleMap = (HashMap)o.styleMap.clone();
    this.nextId = o.nextId;
    this.defaultParagraphStyle = o.defaultParagraphStyle;
    this.defaultCharStyle = o.defaultCharStyle;
  }
  
  @Override
  public Object clone() {
    return new StyleSheet(this);
  }
  
  /**
   * Empties this style sheet and fills in the default
   * styles, created by the given document.
   */
  public final void resetFromDocument(DocTemplate dt) {
    // Count is zeroed before populateDefaults so that it sees no styles and recreates "Normal",
    // "Default Paragraph Font" and "Hyperlink". The array itself is kept for reuse.
    count = 0;
    styleMap.clear();
    defaultParagraphStyle = null;
    defaultCharStyle = null;
    
    // The template must also be an ElementFactory, or this cast throws ClassCastException.
    ElementFactory ef = (ElementFactory) dt;
    populateDefaults(ef);
    
  } // resetFromDocument
  
  /**
   * Makes this style sheet a deep copy of another
   * one.
   */
  public final void copyFrom(StyleSheet src) {
    count = 0;
    styleMap.clear();
    defaultParagraphStyle = null;
    defaultCharStyle = null;
    int n = src.count;
    // The array is reused when it is big enough. If n is 0 and there is no array yet, this makes
    // an empty one, which addStyle grows later.
    if (styles == null || styles.length < n) {
      styles = new Style[n];
    }
    for (int i = 0; i < n; ++i) {
      Style source = src.styles[i];
      // Each copy gets a fresh numeric key from addStyle rather than the key of its source.
      Style copy = new Style(source, source.isEnabled());
      addStyle(copy);
      // When several enabled styles share a type, the last one in source order becomes the
      // default.
      if (copy.isEnabled()) {
        switch (source.getType()) {
        case 1:
          defaultParagraphStyle = copy;
        break;
        case 0:
          defaultCharStyle = copy;
        break;
        } // switch
      } // if
    } // for i
  } // copyFrom
  
  
  /**
   * Returns a list of all the styles sorted according to
   * the sort key.
   */
  public final List getSortedStyles(boolean copy) {
    // Returns a new list, so callers may change it freely. The order comes from Style's natural
    // ordering.
    List<Style> list = 
      new ArrayList<Style>(count);
    for (int i = 0; i < count; ++i) {
      list.add(styles[i]);
    }
    Collections.sort(list);
    return list;
  } // getSortedStyles
  
  /**
   * Returns a list of all the styles with a given type.
   */
  public final List getStylesOfType(int type) {
    List<Style> list = 
      new ArrayList<Style>(count);
    for (int i = 0; i < count; ++i) {
      Style st;
      if ((st = styles[i]).getType() == type) {
        list.add(st);
      }
    }
    Collections.sort(list);
    return list;
  } // getStylesOfType
  
  /**
   * Returns the number of styles in the style sheet.
   */
  public final int size() {
    return count;
  }
  
  /**
   * Appends a new style to the style sheet.
   */
  public final void addStyle(Style style) {
    // Needs a non-null array, as set up by populateDefaults, copyFrom or readFrom. The array grows
    // 16 slots at a time.
    if (styles.length == count) {
      Style[] temp = new Style[styles.length + 16];
      System.arraycopy(styles, 0, temp, 0, count);
      styles = temp;
    }
    styles[count++] = style;   
    // Ids start at 1. They are pre-incremented, so 0 is never issued.
    Object id = MathUtil.valueOf(++nextId);
    style.setData(id);
    styleMap.put(id, style);
  }
  
  /**
   * Removes a style from the style sheet.
   */
  public final void removeStyle(Style style) {
    for (int i = 0; i < count;) {
      // i has already moved past the match, so the shift starts at the next slot. For example,
      // with count 5 and a match at index 1, i is 2 and three entries move down. Only the first
      // occurrence is removed.
      if (styles[i++] == style) {
        System.arraycopy(styles, i, styles, i - 1, count - i);
        --count;
        Object data = style.getData();
        // The map entry goes only if the style's key still maps to this style. nextId steps back
        // only when the last id issued is freed, so that id can be handed out again.
        if (styleMap.remove(data) == style) {
          if (data instanceof Integer) {
            int id = ((Integer)data).intValue();
            if (id == nextId) {
              --nextId;
            } // if
          } // if
        } // if
        break;
      } // if
    } // for i
  } // removeStyle
  
  /**
   * Replaces the style at a given index with a new one.
   */
  public final void setStyleAt(int ix, Style style) {
    // An index out of range is ignored. This is what makes replaceStyle do nothing when the old
    // style is absent (index -1).
    if (ix >= 0 && ix < count) {
      Style old = styles[ix];
      Object data = old.getData();
      styles[ix] = style;
      // The new style takes over the old style's key, so getStyleByKey finds the replacement.
      style.setData(data);
      styleMap.put(data, style);  
      // check for default style replacement
      if (this.defaultParagraphStyle == old) {
        // new standard paragraph style
        this.defaultParagraphStyle = style;
        // The enabled flag marks the default, so a replacement default must be enabled too.
        style.setEnabled(true);
      } // if
      if (this.defaultCharStyle == old) {
        // new standard character style
        this.defaultCharStyle = style;
        style.setEnabled(true);
      } // if
    } // if
  } // setStyleAt
  
  /**
   * Replaces one style with another in the style sheet.
   */
  public final void replaceStyle(Style old, Style style) {
    setStyleAt(indexOfStyle(old), style);
  }
  
  /**
   * Returns true if a given style is in the style sheet.
   */
  public final boolean containsStyle(Style style) {
    // Compares by identity, not equals.
    int i = count;
    while (--i >= 0) {
      if (styles[i] == style) {
        return true;
      }
    } // while
    return false;
  } // containsStyle
  
  private int indexOfStyle(Style style) {
    int i = count;
    while (--i >= 0) {
      if (styles[i] == style) {
        return i;
      }
    } // while
    return -1;
  } // indexOfStyle
  
  /**
   * Returns the index of a style given its name, or -1 if
   * not found.
   */
  public final int indexOfName(String name) {
    // Searches from the end, so with duplicate names the last one wins. A null name throws
    // NullPointerException; findStyle behaves the same way.
    int i = count;
    while (--i >= 0) {
      if (name.equals(styles[i].getName())) {
        return i;
      }
    } // while
    return -1;
  } // indexOfName
  
  /**
   * Returns the style with the given style key, or <b>null</b>
   * if no style exists in the style sheet with that key.
   */
  public final Style getStyleByKey(Object key) {
    return (Style)styleMap.get(key);
  }
  
  /**
   * Returns the style with the given style key, provided
   * it is of the given type.  Returns <b>null</b> if no style
   * exists in the style sheet with that key and type.
   */
  public final Style getStyleByKeyAndType(Object key, int styleType) {
    Style f;
    if ((f = (Style)styleMap.get(key)) != null) {
      if (f.getType() == styleType) {
        return f;
      }
    } // if
    return null;
  } // getStyleByKeyAndType
  
  /**
   * Finds a style by name.
   */
  public final Style findStyle(String name) {
    int i = count;
    while (--i >= 0) {
      Style st;
      if (name.equals((st = styles[i]).getName())) {
        return st;
      }
    } // while
    return null;
  } // findStyle
  
  /**
   * Finds a style by name and type.  Returns <b>null</b> if
   * no matching style can be found.
   */
  public final Style findStyleOfType(String name, int type) {
    Style f;
    // Only the last style with this name is checked. An earlier style with the same name and the
    // right type is not found.
    if ((f = findStyle(name)) != null) {
      if (f.getType() == type) {
        return f;
      }
    } // if
    return null;
  } // findStyleOfType
  
  private Style findMarkedStyle(String name) {
    Style f;
    if ((f = findStyle(name)) != null) {
      if (f.isParStyle()) {
        return f;
      }
    } // if
    return null;
  } // findMarkedStyle
  
  private Style findFlaggedStyle(String name) {
    Style f;
    if ((f = findStyle(name)) != null) {
      if (f.isCharStyle()) {
        return f;
      }
    } // if
    return null;
  } // findFlaggedStyle
  
  /**
   * Returns the default paragraph style.
   */
  public final Style getDefaultParagraphStyle() {
    return defaultParagraphStyle;
  }
  
  /**
   * Sets the default paragraph style.  If there is no 
   * matching paragraph style, nothing happens.
   */
  public final void setDefaultParagraphStyle(String name) {
    Style f;
    if ((f = findMarkedStyle(name)) != null) {
      if (defaultParagraphStyle != null) {
        // Only the default paragraph style stays enabled; the previous one is switched off.
        defaultParagraphStyle.setEnabled(false);
      } // if
      f.setEnabled(true);
      defaultParagraphStyle = f;
    } // if
  } // setDefaultParagraphStyle
  
  /**
   * Returns the default text style.
   */
  public final Style getDefaultCharStyle() {
    return defaultCharStyle;
  }
  
  /**
   * Returns the standard hyperlink style.
   */
  public final Style getHyperlinkStyle() {
    return findFlaggedStyle("Hyperlink");
  }
  
  
  /**
   * Keeps only the first enabled paragraph and character
   * style enabled, disabling all other enabled styles, and
   * creates the "Normal", "Default Paragraph Font" and
   * "Hyperlink" styles where they are missing.
   */
  final void populateDefaults(ElementFactory ef) {
    // Rule after this method: at most one enabled style each of type 1 (paragraph) and type 0
    // (character). Enabled styles of any other type are disabled.
    if (styles == null) {
      styles = new Style[16];
    }
    
    this.defaultParagraphStyle = null;
    this.defaultCharStyle = null;
    for (int i = 0; i < count; ++i) {
      Style st;
      if ((st = styles[i]).isEnabled()) {
        switch (st.getType()) {
        case 1:
          if (defaultParagraphStyle == null) {
            defaultParagraphStyle = st;
          } 
          else {
            st.setEnabled(false);
          }
        break;
        case 0:
          if (defaultCharStyle == null) {
            defaultCharStyle = st;
          } 
          else {
            st.setEnabled(false);
          }
        break;
        default:
          st.setEnabled(false);
        break;
        } // switch
      } // if
    } // for i
    
    if (this.defaultParagraphStyle == null) {
      Style f;
      // An existing "Normal" is reused only if it is a paragraph style; otherwise a new one is
      // created.
      if ((f= findMarkedStyle("Normal")) == null) {
        (f = ef.createStyle(1)).setName("Normal");          
        addStyle(f);
      }
      f.setEnabled(true);
      this.defaultParagraphStyle = f;
    } // if
    
    if (this.defaultCharStyle == null) {
      Style f;
      if ((f = findFlaggedStyle("Default Paragraph Font")) == null) {
        (f = ef.createStyle(0)).setName("Default Paragraph Font");
        addStyle(f);
      }
      f.setEnabled(true);
      this.defaultCharStyle = f;
    } // if
    
    // Any style named "Hyperlink" blocks creation, even one that is not a character style.
    // getHyperlinkStyle then returns null.
    if (findStyle("Hyperlink") == null) {
      Style f;
      (f = ef.createStyle(0)).setName("Hyperlink");
      PropertyNode p = f.getProperties();
      p.setValueAt(36700161, Color.blue);
      p.setBooleanAt(35651585, true);
      addStyle(f);
    } // if
    
  } // populateDefaults

	
	/**
	 * Returns a name guaranteed not to collide with any existing style name.
   */
  public final String uniqueName(String baseName) {
    // canonize the name
    String test = baseName.trim();
    
    // name must be nonempty (it doesn't matter whether
    // the name *responds* to trimming, but what you
    // actually use *should* be trimmed and should have a
    // visible representation)
    if (test.length() == 0) {
      test = "Style";
    }
    
    if (findStyle(test) == null) {
      // no collision, just return it
      return test;
    }
  
    // Strips trailing digits. "Heading12" gives prefix "Heading" and tries "Heading13" first. An
    // all-digit name such as "42" gives an empty prefix and then "43".
    int n = test.length();
    while (--n >= 0) {
      if (!Character.isDigit(test.charAt(n))) {
        break;
      }
    } // while
    ++n;
    String prefix = test.substring(0, n);
    String suffix = test.substring(n); 
    int ix = 0;
    try {
      // No digits, or too many to fit an int, leave ix at 0, so numbering starts at 1. "Style"
      // becomes "Style1".
      ix = Integer.parseInt(suffix);
    } 
    catch (NumberFormatException e) {
      // ignore
    }
          
    do {
      ++ix;
      test = prefix + String.valueOf(ix);
    } 
    while (findStyle(test) != null);
    
  	return test;
  } // uniqueName

  /**
   * Renumbers all styles, updates style map.
   */
  final void renumberStyles() {
    // Sorting first makes the numbering follow sort order. Each type has its own counter, giving
    // keys "cs1", "ps1" and so on.
    Arrays.sort(styles, 0, count);
    styleMap.clear();
    
    int csID = 0;
    int psID = 0;
    int tsID = 0;
    int trsID = 0;
    int tcsID = 0;
    int hrsID = 0;
    String idStr;
    
    for (int i = 0; i < count; ++i) {
      Style style = styles[i];
      // A type outside 0 to 5 leaves the style's data unchanged and is stored under a null key.
      Object key = null;
      switch (style.getType()) {
      case 0:
        idStr = "cs" + String.valueOf(++csID);
        style.setData(key = idStr);
      break;
      case 1:
        idStr = "ps" + String.valueOf(++psID);
        style.setData(key = idStr);
      break;
      case 2:
        idStr = "ts" + String.valueOf(++tsID);
        style.setData(key = idStr);
      break;
      case 3:
        idStr = "trs" + String.valueOf(++trsID);
        style.setData(key = idStr);
      break;
      case 4:
        idStr = "tcs" + String.valueOf(++tcsID);
        style.setData(key = idStr);
      break;
      case 5:
        idStr = "hrs" + String.valueOf(++hrsID);
        style.setData(key = idStr);
      break;
      }  
      styleMap.put(key, style);
    } // for i
    
    // Later addStyle keys restart at Integer 1, which cannot clash with these String keys.
    nextId = 0;
  } // renumberStyles
  
  /**
   * Applies this property to all styles in the style
   * sheet.
   */
  final void applyToAll(int propKey, Object[] v) {
    for (int i = 0; i < count; ++i) {
      styles[i].applyValues(propKey, v);
    } // for i
  } // applyToAll

  protected void onUpdate() {
    // nothing
  }
	
	final boolean dispatchTemplateEvent(
    TemplateTraversal tt, GOMElementType trans) {
		switch (tt.kind) {
		case 0:
		  int n = ((Integer)tt.value).intValue();
		  // The value is a line number. Styles are visited only when it lies within the range
		  // recorded by the last readFrom or writeTo. The first style that handles the event ends
		  // the search.
		  if (n >= rangeStart && n <= rangeEnd) {
				for (int i = 0; i < count; ++i) {
					if (styles[i].visit(tt, trans)) {
            return true;
          } // if
				} // for i
			} // if
		break;
    case 14:
			for (int i = 0; i < count; ++i) {
				// Every style is visited here, and this kind always returns false.
				styles[i].visit(tt, trans); // ignore result
			} // for i
    break;
    }
    return false;
	} // dispatchTemplateEvent
	
  final void readFrom(
    TemplateParser r) throws IOException, TemplateException {
	  r.readAttributes((ValueWriter) null);
    rangeStart = r.currentLine();
		List styleList = new ArrayList();
		styleMap.clear();
    
    ElementFactory ef = r.getElementFactory();
		// Reads style tags until the closing tag code; each tag code decides the style type.
		int n;

		// each tag code selects the type of the style to read
		while ((n = r.nextName()) != -1586040299) {
			Style style;
			switch (n) {
			case -1690780824:
				style = ef.createStyle(0);
			break;
			case 1310955603:
				style = ef.createStyle(1);
			break;
			case -619589184:
				style = ef.createStyle(2);
			break;
			case 1435840760:
				style = ef.createStyle(3);
			break;
			case -222453816:
				style = ef.createStyle(4);
			break;
			case -806804964:
				style = ef.createStyle(5);
			break;
			default:
        // If syntaxError returns, the unknown tag is still read as a type 0 style.
        r.syntaxError();
				style = ef.createStyle(0);
      break;
			}
			style.read(r);
			styleList.add(style);
			// Each style is keyed by its own data as read, not by a new id.
			styleMap.put(style.getData(), style);
		} // while
		
		this.count = styleList.size();
		this.styles = (Style[])styleList.toArray(new Style[this.count]);
		this.nextId = 0;
		// Defaults are not chosen here; populateDefaults is not called.
		this.defaultParagraphStyle = null;
		this.defaultCharStyle = null;
    
    r.expectEnd();
    this.rangeEnd = r.currentLine();
	} // readFrom
	
	final void writeTo(IndentWriter w) {
    this.rangeStart = w.getLineCount();
    w.writeOpenTag("<STYLES", (ValueWriter) null);
    w.indent();
    
    for (Style style : (List<Style>) getSortedStyles(true)) {
      Style source;
      (source = style).write(w);
    } // for
    
    w.outdent();
    // Taken before the closing tag, so the range runs from the opening tag through the last style.
    this.rangeEnd = w.getLineCount();
    w.writeTagEnd("</STYLES");
	} // writeTo

}
