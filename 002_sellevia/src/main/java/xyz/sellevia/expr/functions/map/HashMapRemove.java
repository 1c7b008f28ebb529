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
 * <li>remove(m, key) : Object</li>
 * </ul>
 */
public final class HashMapRemove extends BaseQuery
{
//..............................................................................

public HashMapRemove() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("remove", new ArgDef[] {
    new ArgDef("m", MAP), new ArgDef("key", OBJECT)
  },
  null, new HashMapRemove());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Map m = (Map)args[0].evaluate(qs);
  // Returns the value removed with the key, or null.
  return (m != null) ? m.remove(args[1].evaluate(qs)) : null;
}

} // class HashMapRemove
