/*
 * Reads a parameter value from a numbered slot of the QueryEngine state, typed by its ParamSpec.
 * The state passed to evaluate must therefore be a QueryEngine.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;

final class ParamQuery extends Expression
{
  private Class      resultType;
  private boolean    hasDefault;
  private Object     defaultValue;
  private int        slotIndex;

  ParamQuery(Token token, ParamSpec param)
  {
    super(token.position);
    this.slotIndex = param.index;
    this.resultType = param.type != TypeHolder.nullType ? param.type : ValueTypes.OBJECT;
    // Basic types get a default value that stands in for a null slot. Other types return null as
    // it is.
    this.hasDefault = TypeUtil.isBasicType(resultType);
    if (hasDefault)
      this.defaultValue = TypeUtil.defaultValue(resultType);
  }

  @Override
  public final Class getType()
  {
    return resultType;
  }

  @Override
  public final Object evaluate(QueryState cntx)
  {
    Object value = ((QueryEngine)cntx).getSlot(slotIndex);
    return value == null && hasDefault ? defaultValue : value;
  }
}
