package xyz.sellevia.functions.param;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.util.StringUtil;

/**
 * Abstract base class for queries referencing template parameters.
 */

abstract class TemplateParamQuery extends BaseQuery
{
	/**
	 * Count of leading arguments that are not the parameter name; above it, args[0] holds the
	 * name.
	 */
	protected int minArgCount = 0;

	private String paramName = null;
	private boolean deferred = false;

	public TemplateParamQuery(Class type) {
		super(type);
	}

	@Override
	public FlexQuery resolve(QueryState runstate, GOMElementType tree)
			throws FlexQueryException
	{
		FlexQuery query;

		// Without a name argument the parameter is found with a null name, and paramName stays
		// null, so prepare records nothing.
		if (argCount > minArgCount) {
			if ((query = args[0]).isConstant(runstate))
			{
				TemplateParamContext ctx = (TemplateParamContext)runstate.currentContext();
				TemplateParam param;

				try {
					// paramName is assigned before find runs, so prepare sees it even when the
					// lookup fails.
					param = (TemplateParam)ctx.lookupParam(paramName = (String)query.evaluate(runstate));
				} catch (SelleViaException e) {
					// Only a TemplateException in lenient mode leaves the query unresolved; any
					// other exception, or any failure outside lenient mode, is rethrown.
					if (!(e instanceof TemplateException) || !runstate.isLenient()) {
						throw new FlexQueryException(e, query);
					}
					return this;
				}

				// Lenient mode only marks the lookup as deferred; otherwise the query is replaced
				// only when the context is bound.
				if (runstate.isLenient()) deferred = true;
				else {
					if (ctx.hasValue()) return createParamQuery(runstate, param);
				}
			}
		}
		else {
			TemplateParamContext ctx = (TemplateParamContext)runstate.currentContext();
			TemplateParam param;

			try {
				param = (TemplateParam)ctx.lookupParam((String)null);
			} catch (SelleViaException e) {
				if (!(e instanceof TemplateException) || !runstate.isLenient()) {
					throw new FlexQueryException(e);
				}
				return this;
			}

			if (runstate.isLenient()) deferred = true;
			else {
				if (ctx.hasValue()) return createParamQuery(runstate, param);
			}
		}

		return this;
	}

	protected abstract FlexQuery createParamQuery(
			QueryState state, TemplateParam param) throws FlexQueryException;

	@Override
	public void prepare(TemplateTraversal traversal)
	{
		// only traversals of kind 9 look up template parameter names
		if (traversal.kind != 9 ||
				paramName == null) return;

		Object value;
		String name;

		if ((value = traversal.value) == null || (name = (String)value)
				.equalsIgnoreCase(paramName))
		{
			// paramName is set only when a name argument exists, so args[0] is present here. An
			// empty name is listed as "<self>"; index 0 when deferred, otherwise -1.
			traversal.addQueryIndexed(args[0], StringUtil.isEmpty(paramName) ? "<self>" :
				paramName, (deferred ? 0 : -1));
		}
	}
}
