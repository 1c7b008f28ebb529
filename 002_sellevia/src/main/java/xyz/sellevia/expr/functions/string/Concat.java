package xyz.sellevia.expr.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.query.params.FunctionParams;

/**
 * Declared function:
 * <ul>
 * <li>concat(elements...) : string</li>
 * </ul>
 */
public final class Concat extends StringFunction
{
//..............................................................................

public Concat() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("concat", new ArgDef[] {
    FunctionParams.elementsParam
  },
  null, new Concat());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  StringBuffer sb = new StringBuffer();
  // Every argument is appended as text: null adds nothing and a whole number drops its ".0".
  for (int i = 0; i < argCount; ++i)
    sb.append(TypeUtil.toText(args[i].evaluate(qs)));
  return sb.toString();
}

} // class Concat
