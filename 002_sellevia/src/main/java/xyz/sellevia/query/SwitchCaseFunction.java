package xyz.sellevia.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.SwitchCase;
import xyz.sellevia.api.generator.GOMElementType;

/**
 * Query expression case within "switch".
 *
 * @see Switch
 * @see FlexQuery
 */
final public class SwitchCaseFunction extends BaseQuery
{
  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    // declare the resolved type
    reg.declareSignature(SwitchCase.TYPE, null);

    ArgDef matchingValue = new ArgDef("matchingValue", OBJECT);
    ArgDef matchingValues = new ArgDef("matchingValues", OBJECT_ARRAY);
    ArgDef resultValue = new ArgDef("resultValue", OBJECT);
    ArgDef resultQuery = new ArgDef("resultQuery", FLEX_QUERY);

    // There are four signatures: a single key or an array of keys, each with a constant result or
    // a query result.
    reg.declareFunctionSets("SwitchCase", new ArgDef[][] {
      { matchingValue, resultValue },
      { matchingValue, resultQuery },
      { matchingValues, resultValue },
      { matchingValues, resultQuery },
    }, null, new SwitchCaseFunction());
  }

  /**
   * Construct a new {@code SwitchCase} object.
   */
  public SwitchCaseFunction()
  {
    // Declaring SwitchCase.TYPE lets this node fill the cases array of switch.
    super(SwitchCase.TYPE);
  }

  /**
   * Creates an appropriate {@code SwitchCase} object based on the types
   * of the matching and result values.
   *
   * @param matching the switch key value (or an array of keys).
   * @param result the result value (or a query evaluating to the result).
   * @return a {@code SwitchCase} object.
   */
  private static SwitchCase makeSwitchCase (Object matching, Object result)
  {
    // The choice follows the runtime type of the values, not the signature used. An Object[]
    // passed as matchingValue is therefore treated as a list of keys.
    if(matching instanceof Object[]) {
      // A FlexQuery result is stored as a value query, which Switch evaluates on each match. Any
      // other result is stored as a constant.
      if(result instanceof FlexQuery)
        return new SwitchCase((Object[])matching, (FlexQuery)result);
      else
        return new SwitchCase((Object[])matching, result);
    }
    else {
      if(result instanceof FlexQuery)
        return new SwitchCase(matching, (FlexQuery)result);
      else
        return new SwitchCase(matching, result);
    }
  }

  /**
   * Resolves reference to a {@code SwitchCase} variable
   * by making an appropriate {@code SwitchCase} object.
   */
  @Override
  public final FlexQuery resolve (QueryState qs, GOMElementType elemType)
    throws FlexQueryException
  {
    FlexQuery matchingQuery = args[0];
    FlexQuery resultQuery = args[1];
    // Both arguments must be evaluable now. Otherwise this node stays in place and evaluate builds
    // the case each time.
    if(matchingQuery.isConstant(qs) && resultQuery.isConstant(qs)) {
      // extract the matching key value
      Object matching;
      try {
        matching = matchingQuery.evaluate(qs);
      }
      catch(SelleViaException ex) {
        // Failures are rethrown tied to the argument that caused them.
        throw new FlexQueryException(ex, matchingQuery);
      }
      catch(Exception ex) {
        throw new FlexQueryException(ex.toString(), matchingQuery);
      }
      // extract the result value or query
      Object result;
      try {
        result = resultQuery.evaluate(qs);
      }
      catch(SelleViaException ex) {
        throw new FlexQueryException(ex, resultQuery);
      }
      catch(Exception ex) {
        throw new FlexQueryException(ex.toString(), resultQuery);
      }
      // Resolution replaces this node with a fixed SwitchCase object.
      return makeSwitchCase(matching, result);
    }
    else
      // cannot resolve yet
      return this;
  }

  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    // Unresolved cases create a new SwitchCase on every evaluation.
    return makeSwitchCase(args[0].evaluate(qs), args[1].evaluate(qs));
  }
}
