/*
 * Implements the query function toString(), which renders its single evaluated argument as text.
 * evaluate picks a rule by type: strings pass through and null becomes the empty string. Numbers
 * lose a trailing ".0", reference arrays become blank-separated element lists, and anything else
 * uses its own toString.
 */
package xyz.sellevia.conversion;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.StringUtil;

/**
 * sellevia function: <code>toString()</code>.
 */
public final class ToStringFunction extends StringFunction {
	
	public static void register(FunctionRegistry fr) {
		ArgDef objArg = FunctionParams.objParam;
		fr.declareFunction(
			"toString",
			new ArgDef[] { objArg },
			null,
			new ToStringFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
	  	String stringVal;
		Object obj = args[0].evaluate(xs);
	  
		if (obj instanceof String)
			stringVal = (String)obj;
		else if (obj == null)
			stringVal = StringUtil.EMPTY;
		else if (obj instanceof Number) {
			/*
			 * Strip trailing ".0".
			 */
			stringVal = obj.toString();
			// Only an exact ".0" ending is cut: 3.0 gives "3", 3.5 stays "3.5", and 1.0E10 is
			// unchanged.
			if (stringVal.endsWith(".0"))
				stringVal = stringVal.substring(0, stringVal.length() - 2);
		}
		else if (obj instanceof Object[]) {
			/*
			 * Blank separated array representation; null elements and
			 * empty strings are skipped.
			 */
			Object val;
			Object[] array = (Object[])obj;
			int numElems = array.length;
			StringBuffer buf = new StringBuffer();
			// numAppended counts the pieces actually written, so a blank goes only between them;
			// for {"a", null, "", 2.0} the output is "a 2".
			for (int i = 0, numAppended = 0; i < numElems; i++) {
				if ((val = array[i]) != null) {
					String s = val.toString();
					if (val instanceof Number && s.endsWith(".0"))
						s = s.substring(0, s.length() - 2);
					if (s.length() > 0) {
						if (numAppended > 0)
							buf.append(' ');
						buf.append(s);
						numAppended++;
					}
				}
			}
			stringVal = buf.toString();
		}
		else
			stringVal = obj.toString();
		return stringVal;
	}
	
}
