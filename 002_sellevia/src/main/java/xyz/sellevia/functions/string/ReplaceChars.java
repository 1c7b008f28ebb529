/*
 * Evaluates replaceChars by passing its three arguments, source, chars and s, to
 * StringUtil.replaceChars in that order and returning the result.
 */
package xyz.sellevia.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.StringUtil;

/**
 * Declared function:
 * <ul>
 * <li>replaceChars(source, chars, s) : string</li>
 * </ul>
 */
public final class ReplaceChars extends StringFunction
{
//..............................................................................

public ReplaceChars() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("replaceChars", new ArgDef[] {
    new ArgDef("source", STRING),
    new ArgDef("chars", STRING),
    FunctionParams.sParam
  },
  null, new ReplaceChars());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Each argument is evaluated in declaration order and cast straight to String, so a non-string
  // value raises ClassCastException before StringUtil is called.
  return StringUtil.replaceChars
    ((String)args[0].evaluate(qs), (String)args[1].evaluate(qs), (String)args[2].evaluate(qs));
}

} // class ReplaceChars
