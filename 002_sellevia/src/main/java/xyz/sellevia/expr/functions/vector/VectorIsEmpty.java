/*
 * Declares isEmpty(v) and evaluates it to a Boolean that is TRUE when the Vector has no elements.
 */
package xyz.sellevia.expr.functions.vector;

import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>isEmpty(v) : boolean</li>
 * </ul>
 */
public final class VectorIsEmpty extends BooleanFunction
{
//..............................................................................

public VectorIsEmpty() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("isEmpty", new ArgDef[] {
    FunctionParams.vParam
  },
  null, new VectorIsEmpty());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Vector v = (Vector)args[0].evaluate(qs);
  // A null Vector counts as empty, in line with size, which reports 0 for it; the || stops before
  // isEmpty would be called on null.
  return (v == null || v.isEmpty()) ? Boolean.TRUE : Boolean.FALSE;
}

} // class VectorIsEmpty
