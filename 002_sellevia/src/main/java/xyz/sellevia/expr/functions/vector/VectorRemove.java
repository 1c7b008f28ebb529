/*
 * Declares remove(v, elem) and evaluates it to a Boolean after deleting the first element equal to
 * elem from the Vector in place.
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
 * <li>remove(v, elem) : boolean</li>
 * </ul>
 */
public final class VectorRemove extends BooleanFunction
{
//..............................................................................

public VectorRemove() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("remove", new ArgDef[] {
    FunctionParams.vParam, FunctionParams.elemParam
  },
  null, new VectorRemove());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The evaluated argument has the static type Object, so Vector.remove(Object) is chosen and an
  // Integer elem is matched by value, never taken as a position.
  Vector v = (Vector)args[0].evaluate(qs);
  // Removes the first equal element; true if one was found.
  return (v != null && v.remove(args[1].evaluate(qs))) ? Boolean.TRUE : Boolean.FALSE;
}

} // class VectorRemove
