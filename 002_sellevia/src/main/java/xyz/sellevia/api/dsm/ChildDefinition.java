package xyz.sellevia.api.dsm;

/**
 * TreeElement keys its attributes by getName7 of this definition.
 */
public interface ChildDefinition
    extends DSMInfo {

  String getName7();

  String getDescription();

  boolean equals(Object o);
}
