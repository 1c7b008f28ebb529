/*
 * Declares endsWith(s, suffix) and evaluates it to Boolean.TRUE when the string's last characters
 * match the suffix exactly, with letter case significant.
 */
package xyz.sellevia.expr.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>endsWith(s, suffix) : boolean</li>
 * </ul>
 */
public final class EndsWith extends BooleanFunction
{
//..............................................................................

public EndsWith() {}

public static void register(FunctionRegistry registry)
{
  // The subject reuses the shared s parameter, while the suffix gets its own STRING definition.
  registry.declareFunction("endsWith", new ArgDef[] {
    FunctionParams.sParam, new ArgDef("suffix", STRING)
  },
  null, new EndsWith());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // An empty suffix matches any string, because String.endsWith returns true for it.
  String st = evaluateStringArg(qs, 0);
  String suffix = evaluateStringArg(qs, 1);
  // A null suffix gives false.
  return (suffix != null && st.endsWith(suffix)) ? Boolean.TRUE : Boolean.FALSE;
}

} // class EndsWith
