package xyz.sellevia.functions.param;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.util.StringUtil;

/**
 * Provides a query function <b>'getBooleanParam'</b>. The function returns a
 * value of template parameter provided as a single argument. This argument has
 * to be a <code>String</code> value containing parameter name or can be omitted.
 * If the argument is omitted the parameter associated with <b>'self'</b> is used.
 * <br><br>
 * The function returns a <code>Boolean</code> value and fails if the parameter
 * value is not a <code>Boolean</code>.
 *
 * @see QueryKeys#paramNameKey
 *
 */

public final class GetBooleanParam extends TemplateParamQuery
{

	public GetBooleanParam() {
		super(ValueTypes.BOOLEAN);
	}

	/**
	 * Registers 'getBooleanParam' function.
	 */
	public static void register(FunctionRegistry callback)
	{
		// The null shape allows a call with no arguments, which selects the parameter associated
		// with 'self'.
		callback.declareFunctionSets("getBooleanParam",
				new ArgDef[][] { null, { QueryKeys.paramNameKey } },
				FunctionGroups.TEMPLATE_PARAMS, new GetBooleanParam());
	}

	@Override
	protected final FlexQuery createParamQuery(QueryState runstate, TemplateParam param)
	{
		// A parameter already assignable to Boolean serves as the query itself, without the type
		// check wrapper.
		if (param.isAssignableTo(ValueTypes.BOOLEAN)) return param;
		return new BooleanParamQuery(param);
	}

	@Override
	public final Object evaluate(QueryState runstate) throws SelleViaException
	{
		// A missing argument gives a null name, which selects the 'self' parameter.
		String paramName = (argCount == 1) ? (String)args[0].evaluate(runstate) : null;
		TemplateParamContext ctx = (TemplateParamContext)runstate.currentContext();
		Object value;

		// Only a Boolean passes; a null value also fails, and the message then shows a null name
		// when the argument was omitted.
		if ((value = ctx.getValue(paramName)) instanceof Boolean) {
			return value;
		}

		throw new FlexQueryException(StringUtil.format(
				"The value of template parameter '%1%' is not an instance of '%2%' class",
				paramName, ValueTypes.BOOLEAN.getName()));
	}
}
