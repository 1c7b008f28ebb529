/*
 * Tests a map for a key inside a query: register declares the two-argument function, and evaluate
 * reads the map first and only then the key.
 */
package xyz.sellevia.expr.functions.map;

import java.util.Map;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;

/**
 * Declared function:
 * <ul>
 * <li>containsKey(m, key) : boolean</li>
 * </ul>
 */
public final class HashMapContainsKey extends BooleanFunction
{
//..............................................................................

public HashMapContainsKey() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("containsKey", new ArgDef[] {
    new ArgDef("m", MAP), new ArgDef("key", OBJECT)
  },
  null, new HashMapContainsKey());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The first argument is cast to Map, so a value of any other type throws ClassCastException
  // here.
  Map m = (Map)args[0].evaluate(qs);
  // A null map gives FALSE without evaluating the key argument at all, because && stops at the
  // first false operand.
  return (m != null && m.containsKey(args[1].evaluate(qs))) ? Boolean.TRUE : Boolean.FALSE;
}

} // class HashMapContainsKey
