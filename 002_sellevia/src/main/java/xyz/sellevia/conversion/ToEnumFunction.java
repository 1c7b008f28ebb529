/*
 * Implements the query function toEnum(), which turns its single evaluated argument into a
 * java.util.Enumeration so that callers can walk any supported container the same way. evaluate
 * tests the argument's type in a fixed order and wraps it in a matching adapter. It falls back to
 * an empty enumeration for null and to a one-element enumeration for anything else.
 */
package xyz.sellevia.conversion;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.util.Assertions;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.ArrayEnumeration;
import xyz.sellevia.util.IteratorEnumeration;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.SingleElementEnumeration;

/**
 * sellevia function: <code>toEnum()</code>.
 */
public final class ToEnumFunction extends BaseQuery {
		
	public ToEnumFunction() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry fr) {
		ArgDef objArg = FunctionParams.objParam;
		fr.declareFunction(
			"toEnum",
			new ArgDef[] { objArg },
			null,
			new ToEnumFunction()
		);
	}
	
	/**
	 * Return an enumeration of the argument object; works on:
	 * <ul>
	 *  <li>enumerations</li>
	 *  <li>arrays</li>
	 *  <li>vectors</li>
	 *  <li>iterators</li>
	 *  <li>collections</li>
	 *  <li>maps: enumerate map values</li>
	 * </ul>
	 */
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
		Enumeration enumeration;
    	Object obj = args[0].evaluate(xs);

		// The order of the checks matters: a Vector is also a Collection, so testing Vector first
		// keeps its own elements() enumeration instead of an iterator wrapper.
		if (obj instanceof Enumeration)
			enumeration = (Enumeration)obj;
		else if (obj instanceof Object[]) {
			// Only reference arrays match Object[]; a primitive array such as int[] falls through
			// to the single-element case.
			Object[] array = (Object[])obj;
			Assertions.pinAll(array);
			enumeration = new ArrayEnumeration(array);
		}
		else if (obj instanceof Vector) {
			enumeration = ((Vector)obj).elements();
		}
		else if (obj instanceof Iterator) {
			enumeration = new IteratorEnumeration((Iterator)obj);
		}
		else if (obj instanceof Collection) {
			enumeration = new IteratorEnumeration(((Collection)obj).iterator());
		}
		else if (obj instanceof Map) {
			// Only the map's values are enumerated; its keys are dropped.
			enumeration = new IteratorEnumeration(((Map)obj).values().iterator());
		}
		else if (obj == null) {
			/*
			 * Empty enumeration.
			 */
			enumeration = MathUtil.EMPTY_ENUMERATION;
		}
		else {
			/*
			 * For a single object, build a "pseudo enumeration".
			 */
			Assertions.pinAny(obj);
			enumeration = new SingleElementEnumeration(obj);
		}
		
		return enumeration;
	}
	
}
