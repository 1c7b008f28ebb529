/*
 * Declares contains(v, elem) and evaluates it to a Boolean that tells whether the Vector holds an
 * element equal to elem.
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
 * <li>contains(v, elem) : boolean</li>
 * </ul>
 */
public final class VectorContains extends BooleanFunction
{
//..............................................................................

public VectorContains() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("contains", new ArgDef[] {
    FunctionParams.vParam, FunctionParams.elemParam
  },
  null, new VectorContains());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Vector v = (Vector)args[0].evaluate(qs);
  // A null Vector gives FALSE without evaluating elem, because && stops early; otherwise
  // Vector.contains tests with equals, so a null elem matches a null entry.
  return (v != null && v.contains(args[1].evaluate(qs))) ? Boolean.TRUE : Boolean.FALSE;
}

} // class VectorContains
