/*
 * Formats a numeric query argument as text for the query function format(), using
 * java.text.DecimalFormat with an optional pattern argument; register declares the one-argument
 * and two-argument forms, and evaluate builds a new formatter on every call.
 */
package xyz.sellevia.conversion;

import java.text.DecimalFormat;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.util.StringUtil;

/**
 * sellevia function <code>format()</code>
 */
public final class NumberFormatFunction extends StringFunction {

	public static void register(FunctionRegistry fr) {
		ArgDef valueArg = new ArgDef("value", NUMBER);
		ArgDef patternArg = new ArgDef("pattern", STRING);
		fr.declareFunctionSets(
			"format",
			new ArgDef[][] { { valueArg }, { valueArg, patternArg }},
			null,
			new NumberFormatFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
		throws SelleViaException
	{
		Number value = (Number)args[0].evaluate(xs);
		String pattern =
			(argCount > 1)? evaluateStringArg(xs, 1): StringUtil.EMPTY;
		// A missing or empty pattern falls back to two fixed decimals with grouping, so 1234.5
		// becomes 1,234.50 in a locale with comma grouping and dot decimals.
		if (StringUtil.isEmpty(pattern))
			pattern = "#,##0.00";
		DecimalFormat formatter;
		try {
			formatter = new DecimalFormat(pattern);
			return formatter.format(value);
		}
		catch (IllegalArgumentException iax) {
			String mssg = StringUtil.formatArgs("Invalid pattern \"%1%\"\n%2%", pattern, iax.getMessage());
			throw new FlexQueryException(mssg);
		}
	}
	
}
