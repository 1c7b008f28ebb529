/*
 * Returns a template parameter's value with no type check or conversion. createParamQuery hands
 * back the TemplateParam itself as the query, so a bound parameter is evaluated directly. evaluate
 * looks the value up in the current TemplateParamContext, by the single name argument when given
 * and with a null name otherwise.
 */
package xyz.sellevia.functions.param;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.query.keys.QueryKeys;

// return value of specified template parameter
public final class ParamFunction extends TemplateParamQuery {
    public ParamFunction() {
        // OBJECT is the declared result type, so any value, null included, is returned.
        super(ValueTypes.OBJECT);
    }

    public static void registerGetParam(FunctionRegistry registry) {
        registry.declareFunctionSets("getParam", new ArgDef[][] { null, { QueryKeys.paramNameKey } }, FunctionGroup.PARAM_FUNCTIONS, new ParamFunction());
    }

    @Override
    protected final FlexQuery createParamQuery(QueryState state, TemplateParam param) {
        return param;
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        String name = (argCount == 1) ? (String) args[0].evaluate(state) : null;
        return ((TemplateParamContext) state.currentContext()).getValue(name);
    }
}
