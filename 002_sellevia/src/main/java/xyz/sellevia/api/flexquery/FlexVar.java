package xyz.sellevia.api.flexquery;

/**
 * Variable in the QueryState's scope, to which a Query can assign a value.
 */

public interface FlexVar {

  /**
   * May throw FlexQueryException, so an assignment can fail during evaluation.
   */
  void set(Object value) throws FlexQueryException;

}
