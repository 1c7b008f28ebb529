package xyz.sellevia.datetime;

import java.text.DateFormat;
import java.util.Date;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.StringFunction;
import xyz.sellevia.expr.TypeHolder;
import xyz.sellevia.query.params.FunctionParams;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * sellevia function <code>format()</code> for dates.
 */
public final class FormatDateFunction extends StringFunction {

	public static void register(FunctionRegistry fr) {
		ArgDef date = new ArgDef("dateTime", DATE);
		ArgDef pattern = FunctionParams.patternParam;
		ArgDef dateStyleString = new ArgDef("dateStyle", TypeHolder.nullType);
		ArgDef timeStyleString = new ArgDef("timeStyle", TypeHolder.nullType);
		ArgDef dateStyle = FunctionParams.dateStyleParam;
		ArgDef timeStyle = FunctionParams.timeStyleParam;
		// Six forms: the date alone, with a pattern, or with two styles. Each style may use the
		// declared style parameter or any object, which is later evaluated as a string. The flags
		// array marks the three forms that contain an object-typed style with 1.
		fr.declareFunctionSets(
			"format",
			new ArgDef[][] { 
				{ date },
				{ date, pattern },
				{ date, dateStyle, timeStyle },
				{ date, dateStyle, timeStyleString },
				{ date, dateStyleString, timeStyle },
				{ date, dateStyleString, timeStyleString }
			},
			new int[] { 0, 0, 0, 1, 1, 1 },
			null,
			new FormatDateFunction()
		);
	}
	
	@Override
	public final Object evaluate(QueryState xs)
	  throws SelleViaException
	{
		Date date =  (Date)(args[0].evaluate(xs));
		// A null date yields an empty string before the pattern or styles are evaluated, so a bad
		// pattern is not reported in that case.
		if (date == null)
			return StringUtil.EMPTY;
		DateFormat form;
		// argCount picks the form: 2 means a pattern, 3 means date and time styles, and 1 gives
		// short date and time in the default locale.
		switch (argCount) {
			case 2:
				String pattern = (String)(args[1].evaluate(xs));
				form = patternFormat(pattern);
				break;
			case 3:
				form = styleFormat(
					evaluateStringArg(xs, 1),
					evaluateStringArg(xs, 2)
				);
				break;
			default:
				form = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		}
		return form.format(date);
	}
	
	/**
	 * Used by functions <code>format()</code> and <code>dateTime()</code>.
	 * @throws FlexQueryException in case of an invalid pattern.
	 */
	static DateFormat patternFormat(String pattern)
	  throws FlexQueryException
	{
		DateFormat form;
		try {
			form = MathUtil.createDateFormat(8, pattern);
			return form;
		}
		catch (IllegalArgumentException iax) {
			// A malformed pattern surfaces as IllegalArgumentException; the query error quotes
			// both the pattern and the cause message.
			String mssg = StringUtil.formatArgs("Invalid pattern \"%1%\"\n%2%", pattern, iax.getMessage());
			throw new FlexQueryException(mssg);
		}
	}
	
	/**
	 * Used by functions <code>format()</code> and <code>dateTime()</code>.
	 * @param dateStyleName  name of the date style
	 * @param timeStyleName  name of the time style
	 * @throws FlexQueryException in case of an invalid style name.
	 */
	static DateFormat styleFormat(
		String dateStyleName,
		String timeStyleName
	) throws FlexQueryException {
		// Both names are parsed before either is used, so an unknown name in either argument fails
		// the whole call.
		int dateStyle = parseStyle(dateStyleName);
		int timeStyle = parseStyle(timeStyleName);
		// Integer.MAX_VALUE counts as no style: both styles give a date-time format, one alone
		// gives a date-only or time-only format, and neither gives short date and time.
		if (dateStyle != Integer.MAX_VALUE && timeStyle != Integer.MAX_VALUE) {
			return DateFormat.getDateTimeInstance(dateStyle, timeStyle);
		}
		else if (dateStyle != Integer.MAX_VALUE) {
			return DateFormat.getDateInstance(dateStyle);
		}
		else if (timeStyle != Integer.MAX_VALUE) {
			return DateFormat.getTimeInstance(timeStyle);
		}
		else {
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		}
	}
	
	/**
	 * @param styleName name of a date/time style
	 * @return an integer representing the style
	 * @throws FlexQueryException if the style name is not recognized
	 */
	private static int parseStyle(String styleName)
	  throws FlexQueryException
	{
		int style = MathUtil.parseDateStyle(styleName);
		// A negative result means the name was not recognized; the query error quotes the name.
		if (style < 0) {
			String mssg = StringUtil.formatArg("Invalid date/time style \"%1%\"", styleName);
			throw new FlexQueryException(mssg);
		}
		return style;
	}
	
}
