/*
 * Implements an in-memory custom element that keeps one value, an attribute map and an ordered
 * child list, and links each child back to its parent. The map and the list are created on first
 * write, so a null field means empty and every reader checks for it. Attributes are reached by
 * name or by a ChildDefinition's full name. Some definitions store an Object[] array, which
 * setAttribute builds and the definition-based readers unpack.
 */
package xyz.sellevia.api.dsm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import xyz.sellevia.api.generator.GOMElementType;

public abstract class TreeElement
    implements DSMElement {

  /**
   * Set only by appendChild and cleared only by removeFromParent, so an element sits under at most
   * one TreeElement at a time.
   */
  private TreeElement parent = null;

  protected Object value = null;

  /**
   * Created on the first setAttribute call, and the code here never sets it back to null.
   * AttributeView reads and writes it directly.
   */
  protected HashMap attributes = null;

  private List children = null;

  /**
   * Empties the value and the attributes but keeps the map instance, the children and the parent
   * link.
   */
  public void clear() {
    value = null;

    if (attributes != null)
      attributes.clear();
  }

  public final Object getSelf() {
    return this;
  }

  public final void setType(DSMElementType type) {
  }

  public final String getTypeName() {
    return "#CUSTOM";
  }

  public String getDisplayName() {
    return "#CUSTOM";
  }

  public final Object getValue() {
    return value;
  }

  /**
   * Returns null rather than an empty array when no value is set.
   */
  public final Object[] getValues() {
    if (value != null)
      return new Object[]{value};

    return null;
  }

  public final Object getRawValue() {
    return value;
  }

  public final Object setValue(Object newValue) {
    final Object oldValue = value;

    value = newValue;

    return oldValue;
  }

  /**
   * Builds a new view on each call, and only for a name present in the map, even when its stored
   * value is null.
   */
  public final DSMAttr getAttribute(String name) {
    if (attributes != null) {
      if (attributes.containsKey(name))
        return new AttributeView(this, name);
    }

    return null;
  }

  public final DSMAttr getAttribute(ChildDefinition attrDef) {
    final String attrName = attrDef.getFullName();

    if (attributes != null) {
      if (attributes.containsKey(attrName))
        return new AttributeView(this, attrName);
    }

    return null;
  }

  public final boolean hasAttribute(String name) {
    if (attributes != null) {
      if (attributes.containsKey(name))
        return true;
    }

    return false;
  }

  public final boolean hasAttribute(ChildDefinition attrDef) {
    if (attributes != null) {
      if (attributes.containsKey(attrDef.getFullName()))
        return true;
    }

    return false;
  }

  public final boolean removeAttribute(String name) {
    if (attributes != null) {
      if (attributes.containsKey(name)) {
        attributes.remove(name);

        return true;
      }
    }

    return false;
  }

  public final boolean isAttributeSet(String name) {
    if (attributes != null) {
      if (attributes.containsKey(name))
        return true;
    }

    return false;
  }

  public final boolean isAttributeSet(ChildDefinition attrDef) {
    if (attributes != null) {
      if (attributes.containsKey(attrDef.getFullName()))
        return true;
    }

    return false;
  }

  /**
   * A stored non-null value is compared with equals. A null argument matches only a name that is
   * present with a null value: for {a=null}, name a matches null but an absent name b does not.
   */
  public final boolean matchesAttribute(String name, Object value) {
    if (attributes != null) {
      Object valueOther;

      if ((valueOther = attributes.get(name)) != null)
        return valueOther.equals(value);
      else if (value == null && attributes.containsKey(name))
        return true;
    }

    return false;
  }

  /**
   * For an array-valued definition the argument matches if it equals any element, and null matches
   * if any element is null. With stored [x, null], both x and null return true, and an absent
   * array never matches.
   */
  public final boolean matchesAttribute(ChildDefinition attrDef, Object value) {
    if (attributes != null) {
      final Object attrValue = attributes.get(attrDef.getFullName());

      // bit 1 of the size marks a multi-valued attribute stored as Object[]
      if ((attrDef.getSize() & 1) == 0) {
        if (value != null)
          return value.equals(attrValue);
        else if (attrValue == null && attributes.containsKey(attrDef.getFullName()))
          return true;
      } else if (attrValue != null) {
        if (value != null) {
          for (Object object : ((Object[])attrValue)) {
            if (value.equals(object))
              return true;
          }
        } else {
          for (Object object : ((Object[]) attrValue)) {
            if (object == null)
              return true;
          }
        }
      }
    }

    return false;
  }

  public final Object getAttributeValue(String name) {
    if (attributes != null)
      return attributes.get(name);

    return null;
  }

  /**
   * For an array-valued definition this returns the first element, so stored [p, q] yields p. A
   * single value is returned as stored.
   */
  public final Object getAttributeValue(ChildDefinition attrDef) {
    if (attributes != null) {
      Object value;

      if ((value = attributes.get(attrDef.getFullName())) != null) {
        if ((attrDef.getSize() & 1) != 0)
          return ((Object[]) value)[0];
      }

      return value;
    }

    return null;
  }

  /**
   * Wraps the stored value, even a stored null, in a one-element array, and returns null only when
   * the name is absent.
   */
  public final Object[] getAttributeValues(String name) {
    Object attrValue;

    if (attributes != null) {
      if ((attrValue = attributes.get(name)) != null || attributes.containsKey(name))
        return new Object[]{attrValue};
    }

    return null;
  }

  /**
   * For an array-valued definition this returns the stored array itself, not a copy, or null when
   * none is stored. Otherwise it wraps the value as the name-based form does.
   */
  public final Object[] getAttributeValues(ChildDefinition attrDef) {
    if (attributes != null) {
      final Object attrValue = attributes.get(attrDef.getFullName());

      if ((attrDef.getSize() & 1) != 0)
        return (Object[])attrValue;
      else if (attrValue != null || attributes.containsKey(attrDef.getFullName()))
        return new Object[]{attrValue};
    }

    return null;
  }

  public final Object getAttributeRaw(String name) {
    if (attributes != null)
      return attributes.get(name);

    return null;
  }

  public final Object getAttributeRaw(ChildDefinition attrDef) {
    if (attributes != null)
      return attributes.get(attrDef.getFullName());

    return null;
  }

  /**
   * Stores the value as given and returns the previous value, or null when there was none.
   */
  public final Object setAttribute(String name, Object value) {
    if (attributes == null)
      attributes = new HashMap();

    return attributes.put(name, value);
  }

  /**
   * For an array-valued definition a single value v is stored as [v], an empty array as null, and
   * a non-empty array as it is. Other definitions store the value unchanged.
   */
  public final Object setAttribute(ChildDefinition attrDef, Object value) {
    if (attributes == null)
      attributes = new HashMap();

    if (value != null && (attrDef.getSize() & 1) != 0) {
      if (value instanceof Object[])
        value = ((Object[])value).length == 0 ? null : value;
      else
        value = new Object[]{value};
    }

    return attributes.put(attrDef.getFullName(), value);
  }

  /**
   * Builds the list of views now, so names added later are missing from it, though each view still
   * reads the current value. The order follows the HashMap key set and is unspecified.
   */
  public final Iterator getAttributes() {
    if (attributes != null && !attributes.isEmpty()) {
      final List list = new ArrayList();

      for (String name : (Set<String>)attributes.keySet())
        list.add(new AttributeView(this, name));

      return list.iterator();
    }

    return DSMAttr.EMPTY_ITERATOR;
  }

  /**
   * Accepts only TreeElement children. A child already under this element returns false and is not
   * added twice. A child under another parent is first detached from it, then appended at the end.
   */
  public final boolean appendChild(DSMElement element) {
    if (element instanceof TreeElement) {
      final TreeElement child = (TreeElement)element;

      if (child.parent != this) {
        if (child.parent != null)
          removeFromParent(child.parent, child);

        if (children == null)
          children = new ArrayList();

        children.add(child);

        child.parent = this;

        return true;
      }
    }

    return false;
  }

  private static void removeFromParent(TreeElement parent, DSMElement child) {
    if (child instanceof TreeElement) {
      if (((TreeElement)child).parent == parent) {
        parent.children.remove(child);

        ((TreeElement)child).parent = null;
      }
    }
  }

  public final Iterator getAncestors() {
    return EMPTY_ITERATOR;
  }

  public final Iterator getChildren() {
    if (children != null)
      return children.iterator();

    return EMPTY_ITERATOR;
  }

  /**
   * Resolves the DSMElementType once here; filtering then happens as the returned iterator
   * advances.
   */
  public final Iterator getChildren(GOMElementType type) {
    if (children != null) {
      return new ElementTypeFilterIterator(
        this, children.iterator(), type.getDSMElementType());
    }

    return EMPTY_ITERATOR;
  }

  public final Iterator getChildren(GOMElementType[] types) {
    if (children != null)
      return new ElementTypesFilterIterator(this, children.iterator(), types);

    return EMPTY_ITERATOR;
  }

  public final int getChildCount() {
    if (children != null)
      return children.size();

    return 0;
  }

  /**
   * Resolves the DSMElementType once and counts the children it accepts.
   */
  public final int countChildren(GOMElementType type) {
    int count = 0;

    if (children != null) {
      final DSMElementType thisType = type.getDSMElementType();

      for (DSMElement element : (List<DSMElement>)children) {
        if (thisType.acceptsElement(element))
          ++count;
      }
    }

    return count;
  }

  public final int countChildren(GOMElementType[] types) {
    int count = 0;

    if (children != null) {
      for (TreeElement child : (List<TreeElement>)children) {
        if (child.matchesTypes(types))
          ++count;
      }
    }

    return count;
  }

  public final DSMElement getParent() {
    return parent;
  }

  /**
   * Starts from the parent, never the element itself, and climbs until a parent is accepted or the
   * root is passed. For c under b under a, calling this on c returns a when only a is accepted,
   * and null when none is.
   */
  public final DSMElement getAncestor(GOMElementType type) {
    TreeElement ancestor = this;

    do {
      if (ancestor.parent == null)
        break;

      if (type.getDSMElementType().acceptsElement(ancestor.parent))
        return ancestor.parent;

      ancestor = ancestor.parent;
    } while (true);

    return null;
  }

  public final DSMElement getAncestor(GOMElementType[] types) {
    TreeElement ancestor = this;

    do {
      if (ancestor.parent == null)
        break;

      if (ancestor.parent.matchesTypes(types))
        return ancestor.parent;

      ancestor = ancestor.parent;
    } while (true);

    return null;
  }

  /**
   * True on the first type whose DSMElementType accepts this element; an empty array gives false.
   */
  public final boolean matchesTypes(GOMElementType[] types) {
    for (GOMElementType type: types) {
      if (type.getDSMElementType().acceptsElement(this))
        return true;
    }

    return false;
  }
}
