/*
 * Evaluates replace by passing the string, the substring to find and its replacement to
 * StringUtil.replace in that order and returning the result.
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
 * <li>replace(str, oldSubstr, newSubstr) : string</li>
 * </ul>
 */
public final class ReplaceSubstring extends StringFunction
{
//..............................................................................

public ReplaceSubstring() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("replace", new ArgDef[] {
    FunctionParams.strParam,
    new ArgDef("oldSubstr", STRING),
    new ArgDef("newSubstr", STRING)
  },
  null, new ReplaceSubstring());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  // Each argument is evaluated in declaration order and cast straight to String, so a non-string
  // value raises ClassCastException before StringUtil is called.
  return StringUtil.replace
    ((String)args[0].evaluate(qs), (String)args[1].evaluate(qs), (String)args[2].evaluate(qs));
}

} // class ReplaceSubstring
