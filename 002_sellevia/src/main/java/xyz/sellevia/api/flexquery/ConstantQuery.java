/*
 * Query that always yields the value given at construction and so reports itself constant.
 */
package xyz.sellevia.api.flexquery;

public final class ConstantQuery extends BaseFlexQuery {

  private Object value = null;

  /**
   * Stays Object whatever the value's class, since no member assigns it after construction.
   */
  private Class type = ValueTypes.OBJECT;

  public ConstantQuery(Object value) {
    this.value = value;
   }

  @Override
  public final Class getType() { return type; }

  @Override
  public final boolean isConstant(QueryState context) { return true; }

  /** Returns the Constant Value. */
  @Override
  public final Object evaluate(QueryState context) { return value; }

}
