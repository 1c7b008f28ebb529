package xyz.sellevia.api.flexquery;

import xyz.sellevia.api.SelleViaException;

/**
 * Query that provides an object of the given type for the current Query State, e.g. a settings
 * object kept by an extension. It is declared like a Function without arguments.
 */

public abstract class ObjectProvider extends BaseQuery {

  public ObjectProvider(Class type) {
    super(type);
  }

  /** Return the object provided for the given Query State. */
  public abstract Object getSettings(QueryState state);

  @Override
  public final Object evaluate(QueryState state) throws SelleViaException {
    return getSettings(state);
  }

}
