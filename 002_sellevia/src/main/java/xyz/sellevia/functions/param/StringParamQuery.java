/*
 * Lets StringParamFunction evaluate a TemplateParam that is not assignable to STRING as a string.
 * The parameter is resolved on each call and its value converted with TypeUtil.toText, with no
 * type check, so any value, null included, goes to the converter.
 */
package xyz.sellevia.functions.param;

import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.expr.TypeUtil;

final class StringParamQuery extends BaseFlexQuery {
    private TemplateParam param;

    StringParamQuery(TemplateParam param) {
        this.param = param;
    }

    @Override
    public final Class getType() {
        return ValueTypes.STRING;
    }

    @Override
    public final Object evaluate(QueryState state) throws TemplateException {
        return TypeUtil.toText(param.resolveValue(state));
    }
}
