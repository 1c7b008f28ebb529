/*
 * Declares one enumeration value by its name and its index.
 */
package xyz.sellevia.api.dsm;

public interface EnumerationItem {

  String getName();

  int getIndex();
}
