/*
 * Counts the entries of a map for a query, reading one MAP argument and passing its size to
 * MathUtil.toInteger for the result.
 */
package xyz.sellevia.expr.functions.map;

import java.util.Map;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

/**
 * Declared function:
 * <ul>
 * <li>size(m) : integer</li>
 * </ul>
 */
public final class HashMapSize extends IntegerFunction
{
//..............................................................................

public HashMapSize() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("size", new ArgDef[] {
    new ArgDef("m", MAP)
  },
  null, new HashMapSize());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Map m = (Map)args[0].evaluate(qs);
  // A null map counts as empty, so it gives 0, while a map holding the keys "a" and "b" gives 2.
  return MathUtil.toInteger(m != null ? m.size() : 0);
}

} // class HashMapSize
