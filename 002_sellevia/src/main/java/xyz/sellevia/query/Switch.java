package xyz.sellevia.query;

import java.util.HashMap;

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
 * Query expression "switch" operator.
 *
 * @see SwitchCase
 * @see FlexQuery
 */
final public class Switch extends BaseQuery
{
  /**
   * Built in resolve when the cases can be evaluated early. While it is null, evaluate scans the
   * case array on every call. HashMap accepts a null key, so a null-key case is found through the
   * map too.
   */
  private HashMap caseMap;
  /**
   * Set only when resolve could evaluate the third argument. Otherwise that argument is evaluated
   * on every call that needs it.
   */
  private FlexQuery defaultQuery;

  /**
   * Register this function with the given registry.
   */
  public static void register (FunctionRegistry reg)
  {
    ArgDef valuePrm = new ArgDef("value", OBJECT);
    ArgDef casesPrm = new ArgDef("cases", SwitchCase.ARRAY_TYPE);

    reg.declareFunctionSets("switch", new ArgDef[][] {
      { valuePrm, casesPrm },
      {
        valuePrm, casesPrm,
        new ArgDef("defaultQuery", FLEX_QUERY)
      }
    }, null, new Switch());
  }

  /**
   * Construct a new {@code Switch} object.
   */
  public Switch()
  {
  }

  /**
   * Builds the case map and resolves the default query where possible.
   */
  @Override
  public final FlexQuery resolve (QueryState qs, GOMElementType elemType)
    throws FlexQueryException
  {
    // build case map if possible
    FlexQuery query = args[1];
    // The cases are evaluated at resolve time only when they are constant; otherwise caseMap stays
    // null.
    if(query.isConstant(qs)) {
      // get the SwitchCase[] array
      SwitchCase[] switchCases;
      try {
        switchCases = (SwitchCase[])query.evaluate(qs);
      }
      catch(SelleViaException ex) {
        // Any failure is rethrown as a FlexQueryException tied to the cases argument.
        throw new FlexQueryException(ex, query);
      }
      catch(Exception ex) {
        throw new FlexQueryException(ex.toString(), query);
      }
      // A null case array leaves caseMap null.
      if(switchCases != null) {
        // build map
        caseMap = new HashMap();
        // Null entries in the case array are skipped.
        for(SwitchCase switchCase : switchCases) {
          if(switchCase != null) {
            // get the keys in the switch case
            Object[] keys = switchCase.getKeys();
            // When the same key appears again, put replaces the earlier case with the later one.
            if(keys != null) {
              // duplicate key map entries
              for(Object key : keys)
                caseMap.put(key, switchCase);
            }
            else {
              // single key
              caseMap.put(switchCase.getKey(), switchCase);
            }
          }
        }
      }
    }

    // resolve default query, if any
    if(argCount == 3) {
      // extract the parameter
      query = args[2];
      // resolve the query if possible
      if(query.isConstant(qs)) {
        try {
          defaultQuery = (FlexQuery)query.evaluate(qs);
        }
        catch(SelleViaException ex) {
          throw new FlexQueryException(ex, query);
        }
        catch(Exception ex) {
          throw new FlexQueryException(ex.toString(), query);
        }
      }
    }

    return this;
  }


  @Override
  public final Object evaluate (QueryState qs) throws SelleViaException {
    // get the value to match against this case (may be null)
    Object matchValue = args[0].evaluate(qs);
    // find matching case
    SwitchCase switchCase = null;
    // use the map if possible
    if(caseMap != null) {
      // A key with no case gives null here, which leads to the default query, if any.
      switchCase = (SwitchCase)caseMap.get(matchValue);
    }
    else {
      // get the case array
      SwitchCase[] switchCases = (SwitchCase[])args[1].evaluate(qs);
      if(switchCases != null) {
        // check for a matching case
        if(matchValue != null) {
          // match non-null value
          caseLoop:
          for(SwitchCase candidate : switchCases) {
            if(candidate != null) {
              // get the keys of this case
              Object[] keys = candidate.getKeys();
              if(keys != null) {
                // check for a non-null key match
                for(Object key : keys) {
                  if(matchValue.equals(key)) {
                    switchCase = candidate;
                    // The labelled break leaves both the key loop and the case loop.
                    break caseLoop;
                  }
                }
              }
              else {
                // check for a single key match
                if(matchValue.equals(candidate.getKey())) {
                  switchCase = candidate;
                  // An unlabelled break is enough here because it is not inside the key loop.
                  break;
                }
              }
            }
          }
        }
        else {
          // get the default special case (null key)
          nullCaseLoop:
          for(SwitchCase candidate : switchCases) {
            if(candidate != null) {
              // get the keys of this case
              Object[] keys = candidate.getKeys();
              if(keys != null) {
                // check for a null key
                for(Object key : keys) {
                  if(key == null) {
                    switchCase = candidate;
                    break nullCaseLoop;
                  }
                }
              }
              else {
                // check for a null key
                if(candidate.getKey() == null) {
                  switchCase = candidate;
                  break;
                }
              }
            }
          }
        }
      }
    }

    // get expression value of matching case
    FlexQuery result = null;
    // A case with a value query evaluates that query. Otherwise its constant value is returned
    // directly, even when that value is null.
    if(switchCase != null) {
      // check for a query result
      result = switchCase.getValueQuery();
      // if no query, return a constant result
      if(result == null)
        return switchCase.getValue();
    }
    else {
      // get the default query if there is one
      if(argCount == 3) {
        // use the resolved query if possible
        result = (defaultQuery != null ? defaultQuery
          : (FlexQuery)args[2].evaluate(qs));
      }
    }

    // evaluate the result query if there is one
    if(result != null)
      return result.evaluate(qs);
    else
      // no matching case
      return null;
  }
}
