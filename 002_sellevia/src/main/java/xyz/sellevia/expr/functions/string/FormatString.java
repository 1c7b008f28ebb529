package xyz.sellevia.expr.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.StringUtil;

/**
 * Declared function:
 * <ul>
 * <li>formatString(pattern, elements...) : string</li>
 * </ul>
 */
public final class FormatString extends StringFunction
{
//..............................................................................

public FormatString() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("formatString", new ArgDef[] {
    FunctionParams.patternParam, FunctionParams.elementsParam
  },
  null, new FormatString());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String pattern = evaluateStringArg(qs, 0);
  String[] values = new String[argCount - 1];
  for (int i = 1; i < argCount; ++i)
    values[i - 1] = TypeUtil.toText(args[i].evaluate(qs));
  // %1% in the pattern stands for the first value after it, %2% for the second, and so on; other
  // text is copied as it is.
  return StringUtil.format(pattern, values);
}

} // class FormatString
