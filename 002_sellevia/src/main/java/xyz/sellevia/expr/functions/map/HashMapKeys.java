package xyz.sellevia.expr.functions.map;

import java.util.Map;
import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>keys(m) : Vector</li>
 * </ul>
 */
public final class HashMapKeys extends BaseQuery
{
//..............................................................................

public HashMapKeys()
{
  super(VECTOR);
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("keys", new ArgDef[] {
    new ArgDef("m", MAP)
  },
  null, new HashMapKeys());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Map m = (Map)args[0].evaluate(qs);
  // A new Vector of the keys, in the map's own order; a null map gives an empty Vector.
  return (m != null) ? new Vector(m.keySet()) : new Vector();
}

} // class HashMapKeys
