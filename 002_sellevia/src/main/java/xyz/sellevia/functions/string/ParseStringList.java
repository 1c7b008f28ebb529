/*
 * Evaluates parseStringList by splitting a specification string into a string array through
 * StringUtil.parseList. It uses a one-character separator and trims spaces unless a third argument
 * turns trimming off.
 */
package xyz.sellevia.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.StringUtil;

public final class ParseStringList extends BaseQuery
{
//..............................................................................

public ParseStringList()
{
  // Declares the result type of this query as a string array.
  super(STRING_ARRAY);
}

public static void register(FunctionRegistry registry)
{
  registry.declareFunctionSets("parseStringList", new ArgDef[][] {
    { // without 'trimSpaces' boolean argument - default 'true'
      FunctionParams.specParam,
      FunctionParams.separatorParam
    },
    { // with 'trimSpaces' boolean argument
      FunctionParams.specParam,
      FunctionParams.separatorParam,
      FunctionParams.trimSpacesParam
    }
  },
  null, new ParseStringList());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String spec = evaluateStringArg(qs, 0);
  String sep = evaluateStringArg(qs, 1);
  // With only two arguments trimming defaults to true; otherwise the third argument decides.
  boolean trimSpaces = (argCount == 2) || evaluateBoolArg(qs, 2);
  // Only the first character of the separator is used, so "; " splits on ';'. An empty separator
  // is passed as the NUL character.
  return StringUtil.parseList(spec, (sep.length() > 0) ? sep.charAt(0) : '\0', trimSpaces);
}

} // class ParseStringList
