/*
 * Joins the non-null elements of a Vector into one string for the four mergeStrings layouts that
 * take a list of values. evaluate branches on the argument count. With three arguments it also
 * branches on the runtime type of the third: a Number caps how many elements are joined, and
 * anything else is written before the last element. Nulls in the list are skipped in every branch
 * and never count toward the cap or the last position.
 */
package xyz.sellevia.functions.string;

import java.util.Iterator;
import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.StringUtil;

public final class MergeList extends StringFunction
{
//..............................................................................

public MergeList() {}

public static void register(FunctionRegistry registry)
{
  registry.declareFunctionSets("mergeStrings",
  new ArgDef[][] {
    { // merge strings
      FunctionParams.stringsValuesParam
    },
    { // merge strings using a separator
      FunctionParams.stringsValuesParam,
      FunctionParams.separatorParam
    },
    { // merge strings using different separator for last element
      FunctionParams.stringsValuesParam,
      FunctionParams.separatorParam,
      new ArgDef("last_separator", STRING)
    },
    { // merge strings using a separator limiting number of elements to include
      FunctionParams.stringsValuesParam,
      FunctionParams.separatorParam,
      new ArgDef("max_count", INTEGER)
    }
  },
  null, new MergeList());
}

@Override
public final Object evaluate(QueryState qs) throws SelleViaException
{
  StringBuffer sb = new StringBuffer();
  Vector l;
  if ((l = (Vector) evaluateArg(qs, 0)) != null)
  {
    String s = (argCount > 1) ? evaluateStringArg(qs, 1) : StringUtil.EMPTY_STRING;
    if (argCount > 2)
    {
      Object o;
      // The third argument is evaluated once, and its runtime type picks the branch, so any
      // numeric value takes the max count path.
      if( (o = evaluateArg(qs, 2)) instanceof Number)
      { // max count
        int c = 0;
        int max = ((Number) o).intValue();
        Iterator it = l.iterator();
        while (it.hasNext())
        {
          Object el;
          if ((el = it.next()) != null)
          {
            // Only non-null elements count toward max. With max 2, the list [a, null, b, c] and
            // "," gives "a,b". A max of zero or less gives the empty string.
            if (c < max)
            {
              if (c > 0)
                sb.append(s);
              sb.append(el.toString());
              ++c;
            }
            else
              break;
          }
        }
      }
      else
      { // secondary separator applied before the last element
        // Each element is held back in last until the next non-null one arrives. When the loop
        // ends, last holds the final element and all earlier elements are already written with the
        // ordinary separator.
        String last = null;
        boolean first = true;
        Iterator it = l.iterator();
        while (it.hasNext())
        {
          Object el;
          if ((el = it.next()) != null)
          {
            if (last != null)
            {
              if (first)
                first = false;
              else
                sb.append(s);
              sb.append(last);
            }
            last = el.toString();
          }
        }
        if (last != null)
        {
          // first stays true when only one element was found, so the last separator is written
          // only between two or more elements. For example, [a, b, c] with ", " and " and " gives
          // "a, b and c". A null last separator joins the final element with nothing.
          if (!first && (o != null))
            sb.append(o.toString());
          sb.append(last);
        }
      }
    }
    else
    {
      // With only the list or a separator, this plain join puts the separator only between
      // non-null elements.
      boolean first = true;
      Iterator it = l.iterator();
      while (it.hasNext())
      {
        Object el;
        if ((el = it.next()) != null)
        {
          if (first)
            first = false;
          else
            sb.append(s);
          sb.append(el.toString());
        }
      }
    }
  }
  return sb.toString();
}

} // class MergeList
