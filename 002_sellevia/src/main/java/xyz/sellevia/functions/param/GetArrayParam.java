package xyz.sellevia.functions.param;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.expr.TypeUtil;

/**
 * Provides a query function <b>'getArrayParam'</b>. The function returns a value
 * of template parameter provided as a single argument. This argument has to be
 * a <code>String</code> value containing parameter name or can be omitted. If
 * the argument is omitted the parameter associated with <b>'self'</b> is used.
 * <br><br>
 * A non-null value of the template parameter is converted to an
 * <code>Object[]</code> array; a <code>null</code> value yields <code>null</code>.
 *
 * @see QueryKeys#paramNameKey
 * @see TypeUtil#toArray(Object)
 *
 */

public final class GetArrayParam extends TemplateParamQuery
{

	public GetArrayParam() {
		super(ValueTypes.OBJECT_ARRAY);
	}

	/**
	 * Registers 'getArrayParam' function.
	 */
	public static void register(FunctionRegistry callback)
	{
		// The null shape allows a call with no arguments, which selects the parameter associated
		// with 'self'.
		callback.declareFunctionSets("getArrayParam",
				new ArgDef[][] { null, { QueryKeys.paramNameKey } },
				FunctionGroups.TEMPLATE_PARAMS, new GetArrayParam());
	}

	@Override
	protected final FlexQuery createParamQuery(QueryState runstate, TemplateParam param)
	{
		// A parameter already assignable to Object[] serves as the query itself, with no
		// conversion step.
		if (param.isAssignableTo(ValueTypes.OBJECT_ARRAY)) return param;
		return new ArrayParamValueQuery(param);
	}

	@Override
	public final Object evaluate(QueryState runstate) throws SelleViaException
	{
		// A missing argument gives a null name, which selects the 'self' parameter.
		String paramName = (argCount == 1) ? (String)args[0].evaluate(runstate) : null;
		TemplateParamContext ctx = (TemplateParamContext)runstate.currentContext();
		Object value;

		// A null value stays null; any other value goes through TypeUtil.toArray.
		return ((value = ctx.getValue(paramName)) != null)
				? TypeUtil.toArray(value) : null;
	}
}
