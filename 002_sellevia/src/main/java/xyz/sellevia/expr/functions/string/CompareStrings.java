/*
 * Declares compareStrings with two strings and an optional case flag, and evaluates it to an
 * Integer that is negative, zero or positive as the first string sorts before, equal to or after
 * the second.
 */
package xyz.sellevia.expr.functions.string;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.util.MathUtil;

/**
 * Declared functions:
 * <ul>
 * <li>compareStrings(s1, s2) : integer</li>
 * <li>compareStrings(s1, s2, ignoreCase) : integer</li>
 * </ul>
 */
public final class CompareStrings extends IntegerFunction
{
//..............................................................................

public CompareStrings() {}

public static void register(FunctionRegistry registry)
{
  // s1 and s2 are built once and shared by both argument lists, so both forms take the same two
  // leading arguments.
  ArgDef s1 = new ArgDef("s1", STRING);
  ArgDef s2 = new ArgDef("s2", STRING);
  registry.declareFunctionSets("compareStrings", new ArgDef[][] {
    { s1, s2 },
    { s1, s2, new ArgDef("ignoreCase", BOOLEAN) }
  },
  null, new CompareStrings());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  String s1 = evaluateStringArg(qs, 0);
  String s2 = evaluateStringArg(qs, 1);
  // The flag is read only in the three-argument form, because && skips evaluateBoolArg otherwise,
  // so the two-argument form is case-sensitive.
  boolean ignoreCase = (argCount == 3) && evaluateBoolArg(qs, 2);
  // Lexicographic order; a null string sorts before any other.
  if (s1 == null || s2 == null)
    return MathUtil.toInteger(s1 == s2 ? 0 : (s1 == null ? -1 : 1));
  // Only the sign is meaningful: compareTo gives the difference of the first differing characters,
  // so "abc" against "abd" gives -1 and "b" against "a" gives 1.
  return MathUtil.toInteger(ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2));
}

} // class CompareStrings
