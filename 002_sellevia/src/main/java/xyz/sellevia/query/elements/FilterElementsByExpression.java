package xyz.sellevia.query.elements;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.util.StringUtil;

/**
   FlexQuery function filterElements whose filter may be given either
   as a query or as an expression string.<br>
   Compiled parts:
   elementTypes = resolved target element types, when the type specification
   is a constant string.
 */
public final class FilterElementsByExpression
	extends			AbstractKeyQuery
{

  public FilterElementsByExpression()
  { super(ENUMERATION);
  }

  /**
   * This registers under the same name "filterElements" as FilterElementsByType. The sets are:
   * source and filter query, source with type specification and filter query, or source with type
   * specification and a filter expression string.
   */
  public static void register(FunctionRegistry fr)
  { fr.declareFunctionSets (
      "filterElements"
    , new ArgDef[][]
      { { QueryKeys.sourceElementsKey
          , QueryKeys.filterQueryValue
          }
      , { QueryKeys.sourceElementsKey
          , QueryKeys.elementTypeSpecKey
          , QueryKeys.filterQueryValue
          }
      , { QueryKeys.sourceElementsKey
          , QueryKeys.elementTypeSpecKey
          , QueryKeys.filterExprKey
          }
      }
    , 3, FunctionGroups.GENERATOR
    , new FilterElementsByExpression ()
    );
  }

  /**
   * This is the same caching as in FilterElementsByType. Types are resolved once into elementTypes
   * only for a STRING argument for which isConstant(qs) holds, when a DsmSchema is available as
   * scratch.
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

    FlexQuery filterFQ = null;
    // filter may be an expression String or a FlexQuery. A String is compiled into a BOOLEAN
    // query; any other value is cast to FlexQuery and its return type is checked to be BOOLEAN.
    // Query errors are rethrown with the context "at Filter Expression".
    Object    filter = null;

    FlexQuery t     = args[1];
    Element2[] iActions = null;

    // A STRING-typed second argument is the type specification. Anything else is evaluated as the
    // filter itself.
    if (t.getType() == STRING)
    { iActions = (elementTypes != null) ? elementTypes
      : gen.getDocumentData().selectTypes
            ( (String) t.evaluate(qs), "Target Element Type(s)");
      // Without a third argument, filter stays null and no filter query is built.
      if (argCount > 2)
        filter = args[2].evaluate(qs);
    }
    else
      filter = t.evaluate(qs); // the second argument is the filter

    // a filter string is compiled into a boolean query
    try
    { if (filter instanceof String)
      { if (StringUtil.isNotBlank((String)filter))
          filterFQ = gen.getQueryEvaluator().createQuery((String)filter, ValueTypes.BOOLEAN);
      }
      else
        TypeUtil.checkReturnType(filterFQ = (FlexQuery)filter, ValueTypes.BOOLEAN);
    }
    catch (FlexQueryException e)
    { throw new FlexQueryException(e, "at Filter Expression");
    }
    // filterFQ stays null when there was no filter or when the filter string was blank.
    return gen.filterEnumeration(elements, iActions, filterFQ);
  }
}
