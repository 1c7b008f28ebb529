/*
 * Filters a child iterator down to the elements that at least one of several GOMElementTypes
 * accepts, using TreeElement.matchesTypes. TreeElement.getChildren(GOMElementType[]) builds it
 * over its child list.
 */
package xyz.sellevia.api.dsm;

import java.util.Iterator;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.util.FilterIterator;

final class ElementTypesFilterIterator
    extends FilterIterator {

  private GOMElementType[] types;

  ElementTypesFilterIterator(
      TreeElement context, Iterator elements, GOMElementType[] value) {
    super(elements);

    types = value;
  }

  /**
   * A DSMException counts as no match, so the element is skipped rather than ending the iteration.
   */
  private boolean matchesTypes(TreeElement element) {
    try {
      // matchesTypes declares no DSMException; this keeps the handler below legal
      if (false)
        throw (DSMException) null;

      return element.matchesTypes(types);
    } catch (DSMException e) {
      return false;
    }
  }

  public final boolean accept(Object object) {
    return matchesTypes((TreeElement)object);
  }
}
