/*
 * Maps dotted hierarchical names to values and can list the distinct next-level segments under a
 * given prefix. That list is sorted with the map's own comparator. The comparator orders names
 * segment by segment and compares numeric segments as integers.
 */
package xyz.sellevia.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A mapping from hierarchical (dotted) names to data object.
 * 
 */
public final class HierarchicalNameMap extends HashMap implements Comparator {
	
	/**
	 * Compares one segment at a time. "a.10" against "a.9" gives 1 because 10 > 9 as integers,
	 * although "10" < "9" as strings. "a" against "a.b" gives -1. Equal numbers written
	 * differently, such as "01" and "1", fall back to the string difference.
	 */
	private static int compareDottedNames(String a, String b) {
		int posA = 0, posB = 0;
		for (;;) {
			int dotA = a.indexOf('.', posA), dotB = b.indexOf('.', posB);
			String nextA = dotA >= 0 ? a.substring(posA, dotA) : a.substring(posA),
				nextB = dotB >= 0 ? b.substring(posB, dotB) : b.substring(posB);
			int diff;
			if ((diff = nextA.compareTo(nextB)) == 0) {
				// Ends once either name has no further dot; the shorter name sorts first.
				if (dotA < 0 || dotB < 0) {
					if (dotA == dotB)
						break;
					return dotA < 0 ? -1 : 1;
				}
				posA = dotA + 1;
				posB = dotB + 1;
			}
			else {
				try {
					int valA = Integer.parseInt(nextA), valB = Integer.parseInt(nextB);
					return valA != valB ? (valA < valB ? -1 : 1) : diff;
				}
				catch (NumberFormatException ex) {
					return diff;
				}
			}
		}
		return 0;
	}

	/**
	 * List names of direct children.
	 * @param prefix prefix
	 * @return list of strings
	 */
	public final List listChildNames(String prefix) {
		// The HashMap serves as a set, so each child segment appears once.
		HashMap<String,String> map = new HashMap<String,String>();
		collectChildNames(keySet(), prefix, map);
		ArrayList<String> list = new ArrayList<String>();
		list.addAll(map.keySet());
		Collections.sort(list, this);
		return list;
	}
	
	/**
	 * With prefix "a", keys "a.b.c" and "a.d" give "b" and "d", and key "a" itself is skipped. An
	 * empty prefix yields every key's first segment.
	 */
	private static void collectChildNames(Set keys, String prefix, HashMap map) {
		int prefixLength;
		if ((prefixLength = prefix.length()) > 0) {
			prefix += '.';
			prefixLength++;
		}
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			String key = (String)i.next();
			if (key.startsWith(prefix)) {
				int pos;
				if ((pos = key.indexOf('.', prefixLength)) < 0)
					pos = key.length();
				String name = key.substring(prefixLength, pos);
				map.put(name, name);
			}
		}
	}

	// Interface: java.util.Comparator
	
	@Override
	public final int compare(Object a, Object b) {
		return compareDottedNames((String)a, (String)b);
	}
}
