package xyz.sellevia.api.flexquery;

/**
 * Information on the Active Query preserved in the Query Execution State.
 * 
 */

public interface FlexQueryContext {

  /**
   * Look up a value of this Context.
   * 
   * @param keyType The kind of value to be looked up
   * 
   * @return The value found
   */
  public String lookup(int keyType);

}
