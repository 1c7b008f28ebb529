/*
 * Describes a named item by level, label, size, items, default value and names.
 */
package xyz.sellevia.api.dsm;

public interface DSMInfo extends NamedItem {

  int getLevel();

  String getLabel();

  int getSize();

  Object[] getItems();

  Object getDefault();

  String[] getNames();

}
