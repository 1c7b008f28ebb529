/*
 * Returns a template parameter's value and raises FlexQueryException when it is not a Number.
 * createParamQuery returns the TemplateParam itself when it is assignable to NUMBER, since no
 * check is needed then. Otherwise it wraps the parameter in NumberParamQuery, which checks on each
 * evaluation. evaluate looks the value up by name in the current TemplateParamContext.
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
import xyz.sellevia.util.StringUtil;

// return value of specified template parameter; raise exception if resolved parameter value is not number
public final class NumberParamFunction extends TemplateParamQuery {
    public NumberParamFunction() {
        super(ValueTypes.NUMBER);
    }

    public static void registerGetNumberParam(FunctionRegistry registry) {
        registry.declareFunctionSets("getNumberParam", new ArgDef[][] { null, { QueryKeys.paramNameKey } }, FunctionGroup.PARAM_FUNCTIONS,
                                     new NumberParamFunction());
    }

    @Override
    protected final FlexQuery createParamQuery(QueryState state, TemplateParam param) {
        if (param.isAssignableTo(ValueTypes.NUMBER))
            return param;
        else
            return new NumberParamQuery(param);
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        // The name is read only with exactly one argument; with none, getValue receives null.
        String name = (argCount == 1) ? (String) args[0].evaluate(state) : null;
        Object value;
        // A null value fails the instanceof test and raises the same exception.
        if (!((value = ((TemplateParamContext) state.currentContext()).getValue(name)) instanceof Number))
            throw new FlexQueryException(StringUtil.insertArgs("The value of template parameter '%1%' is not an instance of '%2%' class", name,
                                                      ValueTypes.NUMBER.getName()));
        return value;
    }
}
