package xyz.sellevia.rtf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.generator.GeneratorContext;

/**
 * Keys are the font name followed by the character set number. For example, "Arial" with set 0 is
 * stored as "Arial0".
 */
final class FontTable extends HashMap { // String, FontEntry
	private FontEntry defaultFont = null;

	/**
	 * Locates the FontEntry that matches the given name.
	 * Automatically creates a new entry as necessary.
	 * 
	 * @param fontname The font name
	 * @param charset not used; entries are always looked up with character set 0
	 * @return FontEntry
	 */
	private FontEntry findFont(String fontname, int charset) {
		String key = fontname + "0";
		FontEntry font = (FontEntry) get(key);
		if (font == null)
			font = createFont(fontname, 0);
		return font;
	}

	final FontEntry getFont(String fontname) {
		return findFont(fontname, 0);
	}

	final FontEntry getDefaultFont() {
		return defaultFont;
	}

	private FontEntry createFont(String fontname, int charset) {
		String key = fontname + String.valueOf(charset);

		FontEntry font = (FontEntry) get(key);
		if (font == null) {
			// The index is the table size before this entry is inserted, so indices run 0, 1, 2 in
			// creation order and become the \f numbers.
			font = new FontEntry(fontname, charset, size());
			put(key, font);
		}
		return font;
	}

	final void loadDefaults(PropertyNode pp) {
		// On an empty table the default font is created first and gets index 0, which the \deff0
		// in the document header points to.
		defaultFont = createFont(pp.getString(252706817), 0);
		// pre-load Courier New
		createFont("Courier New", 0);
	}

	final void writeFontTable(GeneratorContext state) {
		final List list;
		// Entries are written in index order, so each {\fN ...} group appears in the order its
		// number was assigned.
		Collections.sort(list = new ArrayList(values()));
		state.writeRaw("{\\fonttbl");
		for (Iterator it = list.iterator(); it.hasNext();) {
			FontEntry font = (FontEntry) it.next();
			state.writeRawFormatted("{\\f%1%%2%;}", String.valueOf(font.index), font.toString());
		}
		state.writeRaw("}");
	}
}
