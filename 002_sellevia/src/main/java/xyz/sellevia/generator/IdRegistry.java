package xyz.sellevia.generator;

import java.util.HashMap;

import xyz.sellevia.element.Key;

/**
 * The elements registered under one key of the template (GenElement.applyStyle, and the
 * elements a for-each selects for its key). All registries of a run share one map from an
 * element's node id to the registry, or the array of registries, it is registered with, which
 * GenElement.hasStyle reads.
 */
final class IdRegistry {

  /**
   * The name of the key.
   */
  final String name;

  /**
   * Set once an element has been registered.
   */
  boolean overflowed = false;

  private final HashMap values;

  IdRegistry(Key key, HashMap values) {
    this.name = key.getName();
    this.values = values;
  }

  /**
   * Registers the element under this key; registering it twice changes nothing.
   */
  final void register(GenElement element) {
    Object id = element.nodeId;
    Object entry = values.get(id);
    if (entry == null) {
      values.put(id, this);
    } else if (entry instanceof IdRegistry[]) {
      IdRegistry[] list = (IdRegistry[])entry;
      for (int i = 0; i < list.length; i++) {
        if (list[i] == this) {
          overflowed = true;
          return;
        }
      }
      IdRegistry[] grown = new IdRegistry[list.length + 1];
      System.arraycopy(list, 0, grown, 0, list.length);
      grown[list.length] = this;
      values.put(id, grown);
    } else if (entry != this) {
      values.put(id, new IdRegistry[] { (IdRegistry)entry, this });
    }
    overflowed = true;
  }
}
