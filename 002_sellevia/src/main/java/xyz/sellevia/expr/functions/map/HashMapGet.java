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
 * <li>get(m, key) : Object</li>
 * </ul>
 */
public final class HashMapGet extends BaseQuery
{
//..............................................................................

public HashMapGet() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("get", new ArgDef[] {
    new ArgDef("m", MAP), new ArgDef("key", OBJECT)
  },
  null, new HashMapGet());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Map m = (Map)args[0].evaluate(qs);
  // An absent key, or a null map, gives null.
  return (m != null) ? m.get(args[1].evaluate(qs)) : null;
}

} // class HashMapGet
