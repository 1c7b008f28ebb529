package xyz.sellevia.dsm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.dsm.AttributeDefinition;

/**
 * Links a member element type to its owner. Bit 1 of flags marks an entry made by the copy
 * constructor. isOverridden tests bits 4, 8 and 16 (mask 0x1c).
 */
public final class ElementEntry
{
  static final List EMPTY_LIST = new ArrayList();
  
  int flags = 0x00;

  private AttributeDefinition definitionHolder = null;
  SchemaElementType element = null;
  List values = new ArrayList(); // List<ValueKey>
  SchemaElementType parentElement = null;
  
  ElementEntry(SchemaElementType member)
  { element = member; }
  
  ElementEntry(SchemaElementType member, int flags)
  {
    this.flags = flags;
    element = member;
  }
  
  ElementEntry(AttributeDefinition definition, SchemaElementType member, SchemaElementType parent)
  {
    definitionHolder = definition;
    
    if (definition != null && definition.isRequired())
    {
      // 16 falls inside the 0x1c mask, so an entry for a required definition counts as overridden.
      flags = 16;
    }
    
    element = member;
    values.add(new ValueKey(definition));
    parentElement = parent;
  }
  
  // copy constructor; marks the copy with flag bit 1
  ElementEntry(ElementEntry entry)
  {
    // Keeps the original flags plus bit 1. values is not copied, so the copy starts with an empty
    // list.
    flags = entry.flags | 1;
    definitionHolder = entry.definitionHolder;
    element = entry.element;
    parentElement = entry.parentElement;
  }
  
  final boolean isOverridden()
  { return ((flags & 0x1c) != 0); }
  
  /**
   * Appends only keys not already present, as judged by ValueKey.equals. Order of first appearance
   * is kept.
   */
  final void addValues(List another) {
    for (Iterator it = another.iterator(); it.hasNext();) {
      ValueKey vk = (ValueKey)it.next();
      if (!values.contains(vk))
        values.add(vk);
    }
  }
  
  final boolean hasNoDefinition()
  { return false; }
  
  final String getDefinitionName()
  { return (definitionHolder != null) ? definitionHolder.getName() : null; }
  
  final Object getDefinitionValue()
  { return (definitionHolder != null) ? definitionHolder.getDefaultValue() : null; }
  
  /**
   * Minimum occurrence count, or 0 when there is no definition.
   */
  final int getDefinitionOrder()
  { return (definitionHolder != null) ? definitionHolder.getMinOccurs() : 0; }
  
  final boolean sameDefinition(ElementEntry c) {
    return (definitionHolder != null &&
            definitionHolder.equals(c.definitionHolder));
  }
}
