package xyz.sellevia.expr.functions.logic;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * Declared function:
 * <ul>
 * <li>compare(o1, o2) : integer</li>
 * </ul>
 */
public final class CompareFunction extends IntegerFunction
{
//..............................................................................

public CompareFunction() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunction("compare", new ArgDef[] {
    FunctionParams.o1Param, FunctionParams.o2Param
  },
  null, new CompareFunction());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  Object o1 = args[0].evaluate(qs);
  Object o2 = args[1].evaluate(qs);
  // Negative, zero or positive. Null sorts first; numbers compare by value, Comparable values of
  // one class by their natural order, anything else by its text.
  return MathUtil.toInteger(MathUtil.compareValues(o1, o2, true));
}

} // class CompareFunction
