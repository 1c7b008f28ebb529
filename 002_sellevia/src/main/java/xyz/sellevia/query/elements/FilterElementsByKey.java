/*
 * Registers and implements filterElementsByKey, which passes a source Enumeration, a filter key
 * query and an optional third query to the current GeneratorContext's distinctEnumeration and
 * returns its result.
 */
package xyz.sellevia.query.elements;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * FlexQuery function filterElementsByKey.
 */
public final class FilterElementsByKey
	extends			BaseQuery
{

  public FilterElementsByKey()
  { super(ENUMERATION);
  }

  /**
   * The two argument sets differ only by the trailing query declared under prefCondQueryKey. In
   * evaluate, argCount greater than 2 selects it.
   */
  public static void register(FunctionRegistry fr)
  { fr.declareFunctionSets (
      "filterElementsByKey"
    , new ArgDef[][]
      { { QueryKeys.sourceElementsKey, QueryKeys.filterKeyQueryKey }

      , { QueryKeys.sourceElementsKey
          , QueryKeys.filterKeyQueryKey
          , QueryKeys.prefCondQueryKey
          }
      }
    , FunctionGroups.GENERATOR
    , new FilterElementsByKey()
    );
  }

  /**
   * args[0] is passed on exactly as evaluated, including null. With two arguments, the third
   * parameter receives null.
   */
  @Override
  public final Object evaluate(QueryState qs)
	throws SelleViaException
  { return ((GeneratorContext)qs.currentContext()).distinctEnumeration
           ( (Enumeration) args[0].evaluate(qs)
           , (FlexQuery) args[1].evaluate(qs)
           , (argCount > 2) ? (FlexQuery) args[2].evaluate(qs) : null
           );
  }
}
