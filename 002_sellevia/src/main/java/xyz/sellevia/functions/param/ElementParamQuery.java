/*
 * Evaluates a template parameter at run time and passes its value through when it is null or a
 * GOMElement. Any other value raises FlexQueryException naming the parameter and GOMElement.CLASS.
 */
package xyz.sellevia.functions.param;

import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.util.StringUtil;

/**
 * A query implementing runtime access to GOM element parameter values.
 */

final class ElementParamQuery extends BaseFlexQuery
{
	private TemplateParam param;

	ElementParamQuery(TemplateParam param) {
		this.param = param;
	}

	@Override
	public final Class getType() {
		return GOMElement.CLASS;
	}

	@Override
	public final Object evaluate(QueryState runstate)
		throws FlexQueryException, TemplateException
	{
		Object value;

		// Unlike the Boolean and int variants, this one accepts null and returns it as is, so
		// callers must handle a missing element.
		if ((value = param.resolveValue(runstate)) == null ||
				value instanceof GOMElement)
		{
			return value;
		}

		throw new FlexQueryException(StringUtil.format(
				"The value of template parameter '%1%' is not an instance of '%2%' class",
				param.getName(), GOMElement.CLASS.getName()));
	}
}
