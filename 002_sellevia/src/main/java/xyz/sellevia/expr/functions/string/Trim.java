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
 * <li>trim(str) : string</li>
 * </ul>
 */
public final class Trim extends StringFunction
{
//..............................................................................

public Trim() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("trim", new ArgDef[] {
    FunctionParams.strParam
  },
  null, new Trim());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Leading and trailing characters up to the space code are removed, as String.trim does.
  return ((String)args[0].evaluate(qs)).trim();
}

} // class Trim
