/*
 * Reads a numeric generator variable and returns it converted by MathUtil.toInteger, for
 * integer-typed queries. A second argument makes the first one the section. The engine section of
 * the current GeneratorContext is used when that argument is absent or evaluates to null, and
 * fixedName, when set, replaces the name argument.
 */
package xyz.sellevia.core.generator.functions.variable;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.BaseSection;
import xyz.sellevia.core.generator.BaseVarFunction;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

public final class GetIntVarFunction extends BaseVarFunction {
    public GetIntVarFunction() {
        super(ValueTypes.INTEGER);
    }

    public static void registerGetIntVar(FunctionRegistry registry) {
        register(registry, "getIntVar", new GetIntVarFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        BaseSection section;
        String name;

        if (argCount > 1) {
            if ((section = (BaseSection) args[0].evaluate(state)) == null)
                section = ((GeneratorContext) state.currentContext()).getEngine();
            name = ((fixedName != null) ? fixedName : (String) args[1].evaluate(state));
        } else {
            section = ((GeneratorContext) state.currentContext()).getEngine();
            name = ((fixedName != null) ? fixedName : (String) args[0].evaluate(state));
        }

        Object value;
        // Any Number subtype passes, so a Double variable is accepted here and only then
        // converted; null and non-numeric values raise FlexQueryException naming the variable.
        if (!((value = section.getVar(name)) instanceof Number))
            throw new FlexQueryException(StringUtil.insertArgs("Value of variable '%1%' is not instance of '%2%' class", name, "Number"));
        return MathUtil.toInteger(value);
    }
}
