/*
 * Writes a key and value into the map that the first argument yields, changing that map in place
 * during query evaluation.
 */
package xyz.sellevia.expr.functions.map;

import java.util.Map;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>put(m, key, value) : Object</li>
 * </ul>
 */
public final class HashMapPut extends BaseQuery
{
//..............................................................................

public HashMapPut() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("put", new ArgDef[] {
    new ArgDef("m", MAP), new ArgDef("key", OBJECT), new ArgDef("value", OBJECT)
  },
  null, new HashMapPut());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Map m = (Map)args[0].evaluate(qs);
  // A null map returns null at once, so neither the key nor the value argument is evaluated.
  if (m == null)
    return null;
  // The key is evaluated before the value, so any side effects of the two arguments happen in that
  // order.
  Object key = args[1].evaluate(qs);
  // Returns the value the key held before, or null.
  return m.put(key, args[2].evaluate(qs));
}

} // class HashMapPut
