/*
 * Tests whether a template parameter's resolved value equals an expected value, by two paths.
 * createParamQuery builds a HasParamValueQuery bound to an already resolved TemplateParam, and
 * fixes the expected value up front when its argument is constant. evaluate instead looks the
 * parameter up by name in the current TemplateParamContext on each call. Both compare with equals,
 * and a null expected value matches only a null parameter value.
 */
package xyz.sellevia.functions.param;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.query.keys.QueryKeys;

// return true if specified template parameter has given value
public final class HasParamValueFunction extends TemplateParamQuery {
    public HasParamValueFunction() {
        super(ValueTypes.BOOLEAN);
        // The value argument is required; the parameter name is optional and, when present, comes
        // first.
        minArgCount = 1;
    }

    public static void registerHasParamValue(FunctionRegistry registry) {
        registry.declareFunctionSets("hasParamValue", new ArgDef[][] { { QueryKeys.valueKey }, { QueryKeys.paramNameKey, QueryKeys.valueKey } },
                                     FunctionGroup.PARAM_FUNCTIONS, new HasParamValueFunction());
    }

    @Override
    protected final FlexQuery createParamQuery(QueryState state, TemplateParam param) throws FlexQueryException {
        FlexQuery query;
        // the value is always the last argument, whether or not a name precedes it; a constant
        // value query is evaluated once here and its result fixed, otherwise the query is kept and
        // evaluated on each call
        if ((query = args[argCount-1]).isConstant(state))
            try {
                Object value = query.evaluate(state);
                return new HasParamValueQuery(param, value);
            } catch (SelleViaException ex) {
                // A failure while evaluating the constant is rethrown as FlexQueryException tied
                // to the value query.
                throw new FlexQueryException(ex, query);
            }
        else
            return new HasParamValueQuery(param, query);
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        String name;
        Object expected;
        if (argCount > 1) {
            name = (String) args[0].evaluate(state);
            expected = args[1].evaluate(state);
        } else {
            // A null name is passed to getValue when only the value is given.
            name = null;
            expected = args[0].evaluate(state);
        }

        Object actual = ((TemplateParamContext) state.currentContext()).getValue(name);
        // The comparison uses equals, so boxed types must match: e.g. an expected Integer 1
        // against an actual Long 1 gives false.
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
