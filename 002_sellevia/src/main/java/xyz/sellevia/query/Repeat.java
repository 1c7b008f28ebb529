package xyz.sellevia.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * Query repetition.
 */
final public class Repeat extends IntegerFunction
{
  /**
   * Register this function with the given registry.
   */
  public static void register(FunctionRegistry reg)
  {
    reg.declareFunction("repeat", new ArgDef[] {
      FunctionParams.queryParam
    }, null, new Repeat());
  }

  /**
   * Construct a new {@code Repeat} object.
   */
  public Repeat()
  {
  }

  /**
   * Repeats the query while it matches and returns the number of matches.
   */
  @Override
  public final Object evaluate(QueryState qs) throws SelleViaException {
    // get the query
    FlexQuery query = (FlexQuery)args[0].evaluate(qs);
    // A null query yields 0 without any call to qs.matches.
    int count = 0;
    if(query != null) {
      // The loop stops only when qs.matches returns false. The count is the number of true results
      // before that.
      while(qs.matches(query))
        count++;
    }
    return MathUtil.toInteger(count);
  }

}
