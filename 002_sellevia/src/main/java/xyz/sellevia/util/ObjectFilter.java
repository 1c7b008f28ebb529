package xyz.sellevia.util;

/**
 *  The object filter.
 */
public interface ObjectFilter {
  
  /**
   *  Checks an object to decide whether the object is accepted by
   *  the filter.
   *
   *  @param  object  the object to test
   *  @return  <code>true</code> if the object is accepted
   */
  boolean accepts(Object object);
  
}
