package xyz.sellevia.api;

import xyz.sellevia.api.flexquery.FunctionRegistry;

/**
 * provides context information for the query engine
 * and functions
 */
public abstract class QueryContext {

  /**
   * Subclasses supply every value here; this class holds no state.
   */
  public abstract String getName();

  public abstract ClassLoader getClassLoader();

  public abstract FunctionRegistry getQueryEngine();

}
