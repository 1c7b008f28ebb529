/*
 * Filters a child iterator down to the elements that a single DSMElementType accepts.
 * TreeElement.getChildren(GOMElementType) builds it over its child list.
 */
package xyz.sellevia.api.dsm;

import java.util.Iterator;

import xyz.sellevia.util.FilterIterator;

final class ElementTypeFilterIterator
    extends FilterIterator {

  private DSMElementType elementType;

  ElementTypeFilterIterator(
      TreeElement context, Iterator elements, DSMElementType value) {
    super(elements);

    elementType = value;
  }

  /**
   * Any DSMException from the type check counts as no match, so iteration skips the element
   * instead of failing.
   */
  private boolean matches(TreeElement element) {
    try {
      // acceptsElement declares no DSMException; this keeps the handler below legal
      if (false)
        throw (DSMException) null;

      return elementType.acceptsElement(element);
    } catch (DSMException e) {
      return false;
    }
  }

  public final boolean accept(Object object) {
    return matches((TreeElement)object);
  }
}
