/*
 * Describes one RTF font table entry (name, character set, table position) and renders its family,
 * charset and pitch definition by matching the name against family lists.
 */
package xyz.sellevia.rtf;

import xyz.sellevia.util.StringUtil;

final class FontEntry implements Comparable {
	String name;
	private int charset;
	int index;

	FontEntry(String name, int charset, int index) {
		this.name = name;
		this.charset = charset;
		this.index = index;
	}

	/**
	 * True when any element of arr occurs anywhere in s; an empty array yields false.
	 */
	private static boolean containsAny(String s, String[] arr) {
		for (int i = 0, len = arr.length; i < len; i++) {
			if (s.indexOf(arr[i]) >= 0)
				return true;
		}
		return false;
	}

	/**
	 * Returns the font definition string for this font. <br>
	 * For example:
	 * <p>
	 * <code>\fswiss\fcharset0\fprq2 Arial Unicode MS</code>
	 * 
	 * @return String
	 */
	@Override
	public final String toString() {
		String s;
		String lowerName = name.toLowerCase();
		// The first matching list wins, so a name found in several lists gets the earlier family;
		// unmatched names fall back to the nil family.
		if (containsAny(lowerName, RtfTables.swissFonts))
			s = "\\fswiss\\fcharset%1%\\fprq2 %2%";
		else if (containsAny(lowerName, RtfTables.modernFonts))
			s = "\\fmodern\\fcharset%1%\\fprq1 %2%";
		else if (containsAny(lowerName, RtfTables.romanFonts))
			s = "\\froman\\fcharset%1%\\fprq2 %2%";
		else if (containsAny(lowerName, RtfTables.techFonts))
			s = "\\ftech\\fcharset%1%\\fprq2 %2%";
		else
			s = "\\fnil\\fcharset%1%\\fprq2 %2%";

		return StringUtil.format(s, String.valueOf(charset), name);
	}

	@Override
	public final int compareTo(Object item) {
		// Sorts by index, so the font table is written in creation order.
		return index - ((FontEntry) item).index;
	}
}
