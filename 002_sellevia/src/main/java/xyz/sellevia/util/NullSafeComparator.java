package xyz.sellevia.util;

import java.util.Comparator;

/**
 *  Compares string representations of compared objects ignoring
 *  case, taking into account null values (which are treated as
 *  blank strings).
 */
final class NullSafeComparator implements Comparator {
  public final int compare(Object o1, Object o2) {
    String v1, v2;
    // Null sorts like the empty string, so it is equal to "" and comes before any non-empty text.
    v1 = (o1 == null) ? StringUtil.EMPTY : o1.toString();
    v2 = (o2 == null) ? StringUtil.EMPTY : o2.toString();
    return v1.compareToIgnoreCase(v2);
  }
}
