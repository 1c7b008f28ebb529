/*
 * Returns a template parameter's value as text. createParamQuery returns the TemplateParam itself
 * when it is already assignable to STRING, and otherwise wraps it in StringParamQuery, which
 * converts with TypeUtil.toText on each evaluation. evaluate looks the value up in the current
 * TemplateParamContext, by the single name argument when present, and converts it the same way.
 */
package xyz.sellevia.functions.param;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateParamContext;
import xyz.sellevia.element.TemplateParam;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.query.keys.QueryKeys;

// return value of specified template parameter as string
public final class StringParamFunction extends TemplateParamQuery {
    public StringParamFunction() {
        super(ValueTypes.STRING);
    }

    public static void registerGetStringParam(FunctionRegistry registry) {
        registry.declareFunctionSets("getStringParam", new ArgDef[][] { null, { QueryKeys.paramNameKey } }, FunctionGroup.PARAM_FUNCTIONS,
                                     new StringParamFunction());
    }

    @Override
    protected final FlexQuery createParamQuery(QueryState state, TemplateParam param) {
        if (param.isAssignableTo(ValueTypes.STRING))
            return param;
        else
            return new StringParamQuery(param);
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        // With no arguments, a null name is passed to getValue.
        String name = (argCount == 1) ? (String) args[0].evaluate(state) : null;
        return TypeUtil.toText(((TemplateParamContext) state.currentContext()).getValue(name));
    }
}
