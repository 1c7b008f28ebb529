package xyz.sellevia.dsm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.dsm.ChildDefinition;
import xyz.sellevia.api.dsm.DSMException;

/**
 * Maps attribute name to AttributeDef. A later def with the same name replaces the earlier one.
 */
public final class AttributeMap extends HashMap
{
  static final AttributeMap EMPTY_MAP = new AttributeMap();
  
  public AttributeMap()
  {}
  
  /**
   * Null children yield an empty map. For duplicate names the last definition is kept.
   */
  public AttributeMap(Element2 context, ChildDefinition[] children)
  throws DSMException
  {
    if (children != null)
      for (int i = 0, count = children.length; i < count; ++i) {
        AttributeDef attr = new AttributeDef(context, children[i]);
        put(attr.getName(), attr);
    }
  }
  
  public final AttributeDef getAttributeDef(String key)
  { return (AttributeDef)get(key); }
  
  public final AttributeDef findAttributeDef(String key) {
    AttributeDef match = (AttributeDef)get(key);
    return (match != null) ? match : null;
  }
  
  final void putAttributeDef(AttributeDef attr)
  { put(attr.getName(), attr); }
  
  /**
   * Returns a new list in case-insensitive display-name order and leaves the map unchanged.
   */
  public final List getSortedAttributes() {
    AttributeMap attributes = this;
    final List sorted = new ArrayList(attributes.size());
    
    for (Iterator it = attributes.values().iterator();
         it.hasNext();)
      {
      AttributeDef a;
      a = (AttributeDef)(it.next());
      sorted.add((a));
    }
    
    Collections.sort(sorted);
    return sorted;
  }
}
