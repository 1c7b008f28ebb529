/*
 * Evaluates a template parameter and compares its resolved value with an expected one, giving a
 * Boolean. The expected value is either fixed at construction or produced by a query evaluated on
 * each call. A non-null query field selects the second mode.
 */
package xyz.sellevia.functions.param;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.element.TemplateParam;

final class HasParamValueQuery extends BaseFlexQuery {
    private TemplateParam param;
    private Object        value;
    private FlexQuery     query;

    HasParamValueQuery(TemplateParam param, Object value) {
        this.param = param;
        this.value  = value;
        query = null;
    }

    HasParamValueQuery(TemplateParam param, FlexQuery query) {
        this.param = param;
        this.query  = query;
    }

    @Override
    public final Class getType() {
        return ValueTypes.BOOLEAN;
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        Object expected = ((query != null) ? query.evaluate(state) : value);
        Object actual = param.resolveValue(state);
        // When expected is non-null, expected.equals(actual) decides; a null expected matches only
        // a null resolved value.
        if (expected != null) {
            if (expected.equals(actual))
                return Boolean.TRUE;
            else
                return Boolean.FALSE;
        } else if (actual == null)
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }
}
