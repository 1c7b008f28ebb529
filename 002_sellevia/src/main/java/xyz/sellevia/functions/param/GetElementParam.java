package xyz.sellevia.functions.param;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.util.StringUtil;

/**
 * Provides a query function <b>'getElementParam'</b>. The function returns a value
 * of template parameter provided as a single argument. This argument has to be a
 * <code>String</code> value containing parameter name or can be omitted. If the
 * argument is omitted the parameter associated with <b>'self'</b> is used.
 * <br><br>
 * The function returns values of <b>GOMElement</b> type (or <code>null</code>)
 * and fails if the parameter value is of any other type.
 *
 * @see QueryKeys#paramNameKey
 *
 */

public final class GetElementParam extends TemplateParamQuery
{

	public GetElementParam() {
		super(GOMElement.CLASS);
	}

	/**
	 * Registers 'getElementParam' function.
	 */
	public static void register(FunctionRegistry callback)
	{
		// The null shape allows a call with no arguments, which selects the parameter associated
		// with 'self'.
		callback.declareFunctionSets("getElementParam",
				new ArgDef[][] { null, { QueryKeys.paramNameKey } },
				FunctionGroups.TEMPLATE_PARAMS, new GetElementParam());
	}

	@Override
	protected final FlexQuery createParamQuery(QueryState runstate, TemplateParam param)
	{
		// A parameter already assignable to GOMElement serves as the query itself, without the
		// type check wrapper.
		if (param.isAssignableTo(GOMElement.CLASS)) return param;
		return new ElementParamQuery(param);
	}

	@Override
	public final Object evaluate(QueryState runstate) throws SelleViaException
	{
		// A missing argument gives a null name, which selects the 'self' parameter.
		String paramName = (argCount == 1) ? (String)args[0].evaluate(runstate) : null;
		TemplateParamContext ctx = (TemplateParamContext)runstate.currentContext();
		Object value;

		// Null is accepted alongside GOMElement; any other value fails.
		if ((value = ctx.getValue(paramName)) == null ||
				value instanceof GOMElement)
		{
			return value;
		}

		throw new FlexQueryException(StringUtil.format(
				"The value of template parameter '%1%' is not an instance of '%2%' class",
				paramName, GOMElement.CLASS.getName()));
	}
}
