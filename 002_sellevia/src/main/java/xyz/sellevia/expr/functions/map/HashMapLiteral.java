package xyz.sellevia.expr.functions.map;

import java.util.HashMap;
import java.util.Map;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>HashMap(elements...) : Map</li>
 * </ul>
 */
public final class HashMapLiteral extends BaseQuery
{
//..............................................................................

public HashMapLiteral()
{
  super(MAP);
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("HashMap", new ArgDef[] {
    FunctionParams.elementsParam
  },
  null, new HashMapLiteral());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // The arguments are read as key, value pairs; a key without a value maps to null.
  Map m = new HashMap();
  for (int i = 0; i < argCount; i += 2)
    m.put(args[i].evaluate(qs), (i + 1 < argCount) ? args[i + 1].evaluate(qs) : null);
  return m;
}

} // class HashMapLiteral
