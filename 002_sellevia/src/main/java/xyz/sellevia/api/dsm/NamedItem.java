/*
 * Declares anything that exposes a name, as AttributeDefinition does.
 */
package xyz.sellevia.api.dsm;

public interface NamedItem {

  String getName();
}
