package xyz.sellevia.api.flexquery;

import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.util.Namespace;

/**
 * Query Execution State: contexts, result, variables and flags used while
 * evaluating FlexQuery expressions.
 */

public interface QueryState {

  /** Reset Transient State Values */
  void reset();

  // ------------------
  // Query Context Table
  // ------------------

  /** Add a new Query Context */
  void addContext(FlexQueryContext context);

  /** Set all Query Contexts. */
  void setContexts(FlexQueryContext[] context);

  /** Make the given Query Context the current one. */
  void setCurrentContext(FlexQueryContext context);

  /** Return the current Query Context */
  FlexQueryContext currentContext();

  // ------------------
  // Result
  // ------------------

  void setResult(Object result);

  Object getResult();

  // ----------------
  // FlexVar stack
  // ----------------

  void setScratch(Object scratch);

  Object getScratch();

  /**
   * Returns the variable a query assigns through FlexVar.set, which may throw FlexQueryException.
   */
  FlexVar declareVar(String name, int index);

  // -------------
  // Status Flags
  // -------------

  /**
   * Enable or disable lenient mode, the analysis parse of template traversals: type errors are
   * not raised and unknown element types are accepted.
   */

  void setLenient(boolean flag);

  boolean isLenient();

  // -------------------
  // Evaluate Expression
  // -------------------

  FlexQuery createQuery(String expression, Class type, String errorMessage, Namespace start, TemplateNode template,
      GOMElementType elementType) throws FlexQueryException;

  /**
   * These shorter overloads take fewer of the parameters of the full createQuery above.
   */
  public FlexQuery createQuery(String expression, Class type, String errorMessage) throws FlexQueryException;

  public FlexQuery createQuery(String expression, Class type) throws FlexQueryException;

  public FlexQuery createQuery(String expression) throws FlexQueryException;

  /**
   * Process a preinstantiated FlexQuery object and return the Result to the Caller
   */
  Object evaluate(FlexQuery expression) throws FlexQueryException;

  /**
   * Evaluate a FlexQuery as a boolean filter and return the Result to the Caller.
   */
  boolean matches(FlexQuery expression) throws FlexQueryException;

}
