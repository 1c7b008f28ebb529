package xyz.sellevia.expr.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>insert(str, index, s) : string</li>
 * </ul>
 */
public final class Insert extends StringFunction
{
//..............................................................................

public Insert() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("insert", new ArgDef[] {
    FunctionParams.strParam, FunctionParams.indexParam, FunctionParams.sParam
  },
  null, new Insert());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String st = evaluateStringArg(qs, 0);
  int index = evaluateIntArg(qs, 1);
  String s = evaluateStringArg(qs, 2);
  // The index is held within the string, so a negative one inserts at the start and one past the
  // end appends.
  index = Math.max(0, Math.min(index, st.length()));
  return new StringBuffer(st).insert(index, s).toString();
}

} // class Insert
