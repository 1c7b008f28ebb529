package xyz.sellevia.api.flexquery;

/**
 * Information on the Active Query preserved in the Query Execution State.
 * 
 */

public interface FlexQueryContext {

  /**
   * Look up the text this Context adds to a query error message.
   * 
   * @param errorCode The error code of the FlexQueryException
   * 
   * @return The text to append, or null
   */
  public String lookup(int errorCode);

}
