package xyz.sellevia.dsm;

import java.util.Arrays;
import java.util.Iterator;

import xyz.sellevia.api.dsm.AttributeDefinition;
import xyz.sellevia.util.EmptyIterator;
import xyz.sellevia.util.StringUtil;

/**
 * Equality compares the values arrays element by element.
 */
public final class ValueKey
{
  public static final Iterator EMPTY_ITERATOR = new EmptyIterator();
  
  public Object[] values = null;
  
  public ValueKey(AttributeDefinition definition) {
    // values is always null at this point. Every key built here gets the shared empty array, so
    // all such keys compare equal.
    if (values == null)
      { values = StringUtil.EMPTY_ARRAY; }
  }
  
  @Override
  public final boolean equals(Object another) {
    return (another instanceof ValueKey) &&
      Arrays.equals(values, ((ValueKey)another).values);
  }
  
  @Override
  public final int hashCode() {
    return Arrays.hashCode(values);
  }
}
