/*
 * Implements the query function date(), which formats the current date as text, either with a
 * caller-supplied pattern or with the default locale's short date style; register declares a
 * no-argument form and a one-pattern form.
 */
package xyz.sellevia.datetime;

import java.text.DateFormat;
import java.util.Date;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * sellevia function <code>date()</code>.
 */
public final class DateFunction extends StringFunction {

	public static void register(FunctionRegistry fr) {
		ArgDef pattern = FunctionParams.patternParam;
		fr.declareFunctionSets(
			"date",
			new ArgDef[][] {
				null,
				{ pattern },
			},
			null,
			new DateFunction()
		);
	}
	
	/**
	 * Formats the current date with the pattern argument, if one is given.
	 * Otherwise the default short date format is used.
	 */
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
    	String pattern;
    	
    	Date date = MathUtil.currentDate();
		
		// Short-circuit evaluation means args[0] is evaluated only when it is present, and a null
		// or empty pattern falls back to the short default below.
		if (argCount > 0
			&& StringUtil.isNotEmpty(pattern = (String)(args[0].evaluate(xs)))
		) {
			DateFormat form;
			try {
				form = MathUtil.createDateFormat(6, pattern);
				return form.format(date);
			}
			catch (IllegalArgumentException iax) {
				// An IllegalArgumentException raised while building or applying the format is
				// rewrapped as a FlexQueryException that names the bad pattern.
				String mssg = StringUtil.formatArgs("Invalid pattern \"%1%\"\n%2%", pattern, iax.getMessage());
				throw new FlexQueryException(mssg);
			}
		}
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
		
	}
	
}
