package xyz.sellevia.query.elements;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;

/**
   FlexQuery function filterElements with an element type specification
   and/or a filter query.<br>
   Compiled parts:
   elementTypes = resolved target element types, when the type specification
   is a constant string.
 */
public final class FilterElementsByType
	extends			AbstractKeyQuery
{

  public FilterElementsByType()
  { super(ENUMERATION);
  }

  public static void register(FunctionRegistry fr)
  { fr.declareFunctionSets (
      "filterElements"
    , new ArgDef[][]
      { { QueryKeys.sourceElementsKey, QueryKeys.elementTypeSpecKey }
      , { QueryKeys.sourceElementsKey
          , QueryKeys.elementTypeSpecKey
          , QueryKeys.filterQueryArg
          }
      , { QueryKeys.sourceElementsKey, QueryKeys.filterQueryArg }
      }
    , FunctionGroups.GENERATOR
    , new FilterElementsByType()
    );
  }

  /**
   * The type names are resolved once here and cached in elementTypes, so evaluate can skip
   * resolving them. This happens only when args[1] is STRING-typed, isConstant(qs) holds and a
   * DsmSchema is available as scratch. Otherwise elementTypes stays as it was.
   */
  @Override
  public final FlexQuery resolve(QueryState qs, GOMElementType sourceElementType)
      throws FlexQueryException
  {
    FlexQuery t = args[1];
    if (t.getType() == STRING && t.isConstant(qs))
      try
      { DsmSchema dd = (DsmSchema)qs.getScratch();
        if (dd != null)
        { elementTypes = dd.selectTypes
  			  ( (String) t.evaluate(qs), "Target Element Type(s)");
          query = t;
        }
      }
      catch(SelleViaException e)
      { throw new FlexQueryException(e, t);
      }
    return this;
  }

  @Override
  public final Object evaluate(QueryState qs)
	throws SelleViaException
  { GeneratorContext gen = (GeneratorContext)qs.currentContext();
    Enumeration elements = (Enumeration) args[0].evaluate(qs);

    FlexQuery query = null;
    FlexQuery t     = args[1];
    Element2[] iActions = null;

    // A STRING-typed second argument marks the first two sets, where it is the type specification.
    // In the third set it is the filter query itself.
    if (t.getType() == STRING)
    { iActions = (elementTypes != null) ? elementTypes
      : gen.getDocumentData().selectTypes
            ( (String) t.evaluate(qs), "Target Element Type(s)");
      if (argCount > 2)
        query = (FlexQuery) args[2].evaluate(qs);
    }
    else
      query = (FlexQuery)t.evaluate(qs); // the second argument is the filter query

    // iActions is null in the third set, where only the filter query restricts the elements.
    return gen.filterEnumeration(elements, iActions, query);
  }
}
