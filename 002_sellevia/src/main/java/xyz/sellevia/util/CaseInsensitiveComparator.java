package xyz.sellevia.util;

import java.util.Comparator;

/*
 *  Comparator which orders strings ignoring case.
 */
final class CaseInsensitiveComparator implements Comparator {
  public final int compare(Object s1, Object s2) {
    // Arguments that are not strings throw ClassCastException, and null throws
    // NullPointerException.
    return ((String) s1).compareToIgnoreCase((String) s2);
  }
}
