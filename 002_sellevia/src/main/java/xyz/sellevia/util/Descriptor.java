/*
 * Read-only view of a named, described item with order, priority and extension.
 */
package xyz.sellevia.util;

/**
 *  Descriptor object.
 */
public interface Descriptor {
  
  String getName();
  String getDescription();
  
  int getOrder();
  int getPriority();
  
  String getExtension();
  
}
