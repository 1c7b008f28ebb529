/*
 * Wraps a TemplateParam and checks its resolved value at each evaluation. The value is returned
 * unchanged when it is a Number; anything else, null included, raises FlexQueryException naming
 * the parameter.
 */
package xyz.sellevia.functions.param;

import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.util.StringUtil;

final class NumberParamQuery extends BaseFlexQuery {
    private TemplateParam param;

    NumberParamQuery(TemplateParam param) {
        this.param = param;
    }

    @Override
    public final Class getType() {
        // The declared type is NUMBER even though the wrapped parameter's own type may be wider,
        // which is why evaluate makes a runtime check.
        return ValueTypes.NUMBER;
    }

    @Override
    public final Object evaluate(QueryState state) throws FlexQueryException, TemplateException {
        Object value;
        if (!((value = param.resolveValue(state)) instanceof Number))
            throw new FlexQueryException(StringUtil.insertArgs("The value of template parameter '%1%' is not an instance of '%2%' class", param.getName(),
                                                      ValueTypes.NUMBER.getName()));
        return value;
    }
}
