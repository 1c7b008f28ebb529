/*
 * Declares access to a single attribute of an element: its name, whether it has a value, value
 * matching, and reading or replacing the value.
 */
package xyz.sellevia.api.dsm;

import java.util.Iterator;

import xyz.sellevia.util.EmptyIterator;

public interface DSMAttr {

  Class selfClass = DSMAttr.class;

  Iterator EMPTY_ITERATOR = new EmptyIterator();

  String getName();

  boolean hasValue();

  boolean matchesValue(Object value);

  Object getValue();

  Object[] getValues();

  Object getRawValue();

  Object setValue(Object value);
}
