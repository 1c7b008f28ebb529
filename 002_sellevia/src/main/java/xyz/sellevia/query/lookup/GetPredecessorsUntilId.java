/*
 * Registers and implements getPredecessorsUntilId, which returns the Vector from a GenElement's
 * findPredecessorsById for a given id and inclusion flag. The GenElement is the generator's
 * current element in the two-argument set, or the value of an explicit first argument in the
 * three-argument set, so the argument indexes shift by one between the sets.
 */
package xyz.sellevia.query.lookup;

import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/** The current generator element is used if the source element is not specified.
 */
public final class GetPredecessorsUntilId
	extends		BaseQuery
{

  public GetPredecessorsUntilId()
  { super(VECTOR);
  }


  public static void register(FunctionRegistry fr)
  { fr.declareFunctionSets (
      "getPredecessorsUntilId"
    , new ArgDef[][]
	      {   {
                      QueryKeys.elementIdKey
                    , QueryKeys.includedKey
            }
	       ,  {
                     QueryKeys.elementType
                    ,QueryKeys.elementIdKey
                    ,QueryKeys.includedKey
                  }
          }
        , FunctionGroups.GENERATOR
        , new GetPredecessorsUntilId ()
        );
  }

  @Override
  public final Object evaluate(QueryState qs)
	throws SelleViaException
  {
    GenElement genEl;
    Object	 elementId;
    boolean included;

    // argCount 2 means the element argument was omitted, so the id and the flag are read from
    // indexes 0 and 1 instead of 1 and 2.
    if (argCount == 2)
    { GeneratorContext gen = (GeneratorContext)qs.currentContext();
      genEl = gen.currentElement();
      elementId = args[0].evaluate(qs);
      included  = evaluateBoolArg(qs, 1);
    }
    else
    { genEl = (GenElement) args[0].evaluate(qs);
      elementId = args[1].evaluate(qs);
      included  = evaluateBoolArg(qs, 2);
    }
    // A null element, from either source, yields an empty Vector instead of an exception.
    if (genEl != null)
      return genEl.findPredecessorsById (elementId, included);

  	  // No valid reference to the generator element:
  	return new Vector();
  }
}
