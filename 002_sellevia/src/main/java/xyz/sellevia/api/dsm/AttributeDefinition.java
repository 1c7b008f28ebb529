/*
 * Describes one attribute: its name, description, default value, minimum occurrences and whether
 * it is required.
 */
package xyz.sellevia.api.dsm;

public interface AttributeDefinition
    extends NamedItem {

  String getDescription();

  String getName();

  Object getDefaultValue();

  int getMinOccurs();

  boolean isRequired();

  boolean equals(Object o);
}
