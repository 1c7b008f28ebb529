/*
 * Implements the query function dateTime(), which formats the current date and time as text;
 * register declares forms taking no argument, a pattern, or a date style plus a time style, and
 * evaluate picks a DateFormat by argument count.
 */
package xyz.sellevia.datetime;

import java.text.DateFormat;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;

/**
 * sellevia function <code>dateTime()</code>.
 */
public final class DateTimeFunction extends StringFunction {

	public static void register(FunctionRegistry fr) {
		ArgDef pattern = FunctionParams.patternParam;
		ArgDef dateStyle = FunctionParams.dateStyleParam;
		ArgDef timeStyle = FunctionParams.timeStyleParam;
		fr.declareFunctionSets(
			"dateTime",
			new ArgDef[][] { null, { pattern }, { dateStyle, timeStyle } },
			null,
			new DateTimeFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
		DateFormat form;
		switch (argCount) {
			case 1:
				// Parsing of patterns and styles is shared with FormatDateFunction, which reports
				// a bad pattern or style name as a FlexQueryException.
				form = FormatDateFunction.patternFormat(evaluateStringArg(xs, 0));
				break;
			case 2:
				form = FormatDateFunction.styleFormat(
					evaluateStringArg(xs, 0),
					evaluateStringArg(xs, 1)
				);
				break;
			default:
				// With no arguments, both parts use the short style of the default locale.
				form = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		}
		return form.format(MathUtil.currentDate());
	}
	
}
