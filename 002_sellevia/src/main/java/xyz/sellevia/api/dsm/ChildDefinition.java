package xyz.sellevia.api.dsm;

/**
 * TreeElement keys its attributes by getFullName of this definition.
 */
public interface ChildDefinition
    extends DSMInfo {

  String getFullName();

  String getDescription();

  boolean equals(Object o);
}
