package xyz.sellevia.api.flexquery;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.renderer.ComponentUtil;

/**
 * Generic Compiled Query which can use <b>zero</b> or more typed arguments for
 * arriving at a final value. The arguments are realized as FlexQuery objects
 * themselves.
 */

public abstract class BaseQuery implements Cloneable, FlexQuery, ValueTypes {

  // ----------
  // Properties
  // ----------

  /** Query's Return Type */
  protected Class type = ValueTypes.OBJECT;

  /**
   * Template Node for this Function Call.
   */

  private TemplateNode template = null;

  /** Argument Queries */
  protected FlexQuery[] args = null;

  /** Number of Arguments */
  protected int argCount;

  // ----------
  // Parameters
  // ----------

  /** Return a copy of this Query bound to the given Arguments and Template. */
  public final FlexQuery withArgs(String name, FlexQuery[] args, ComponentUtil location, TemplateNode template)
      throws FlexQueryException {

    BaseQuery result;
    // Binding goes to the clone, so this prototype keeps its own template and arguments and can be
    // bound again.
    try {
      (result = (BaseQuery) clone()).template = template;
      result.args = args;
      // args must not be null; argCount follows its length.
      result.argCount = args.length;
    } catch (CloneNotSupportedException e) {
      // Rethrown as a FlexQueryException carrying the given location.
      throw new FlexQueryException(e.toString(), location);
    }
    return result;
  }

  public BaseQuery() {
  }

  public BaseQuery(Class retClazz) {
    this.type = retClazz;
  }

  // --------------------------
  // FlexQueryFunction Accessors
  // --------------------------

  @Override
  public final ComponentUtil getLocation() {
    return null;
  }

  @Override
  public final TemplateNode getTemplate() {
    return template;
  }

  /** Return the Expression Result's resolved Evaluated Type */
  @Override
  public final Class getType() {
    return type;
  }

  // ------------------
  // FlexQueryFunction Logic
  // ------------------

  /**
   * Whether this query can be evaluated in advance; false unless overridden by a subclass.
   */

  @Override
  public boolean isConstant(QueryState state) {
    return false;
  }

  @Override
  public FlexQuery resolve(QueryState state, GOMElementType type) throws FlexQueryException {
    return this;
  };

  // -------------------------
  // FlexQueryFunction Methods
  // -------------------------

  /**
   * Evaluate all Arguments in order and return their values.
   */

  public final Object[] evaluateArgs(QueryState context) throws SelleViaException {

    // Evaluates in index order; an exception from one argument stops the later ones from being
    // evaluated.
    Object[] arguments = new Object[argCount];
    for (int i = 0; i < argCount; i++) {
      arguments[i] = args[i].evaluate(context);
    }
    return arguments;
  }

  public final Object evaluateArg(QueryState qsi, int index) throws SelleViaException {
    return args[index].evaluate(qsi);
  }

  public final String evaluateStringArg(QueryState qsi, int index) throws SelleViaException {
    // A non-String result throws ClassCastException; null passes through.
    return (String) args[index].evaluate(qsi);
  }

  public final int evaluateIntArg(QueryState qsi, int index) throws SelleViaException {
    // A null result throws NullPointerException and a non-Number throws ClassCastException;
    // intValue truncates, e.g. a Double 2.7 gives 2.
    return ((Number) args[index].evaluate(qsi)).intValue();
  }

  public final boolean evaluateBoolArg(QueryState qsi, int index) throws SelleViaException {
    // Unboxing makes a null result throw NullPointerException.
    return (Boolean) args[index].evaluate(qsi);
  }

  @Override
  public void prepare(TemplateTraversal traversal) {}

}
