package xyz.sellevia.api.flexquery;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.generator.GeneratorException;

/**
 * Evaluates the values of a Property declared by a {@link PropertyDef}.
 *
 * @see PropertyDef
 * @see MultiPropertyDef
 */

public abstract class PropertyHandler implements ValueTypes {

  /**
   * Compute the Property Value of the target.
   *
   * @param state is the Query Execution State.
   * @param target the object whose Property is evaluated.
   */

  public abstract Object compute(QueryState state, Object target)
    throws DSMException, GeneratorException;

  /** Assign a value to the Property of the target. Does nothing by default. */

  public void assign(Object value, Object target) throws SelleViaException { }

}
