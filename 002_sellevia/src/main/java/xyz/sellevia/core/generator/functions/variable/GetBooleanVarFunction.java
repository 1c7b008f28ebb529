/*
 * Reads a generator variable and returns it only if it holds a Boolean, for boolean-typed query
 * expressions. With two or more arguments the first gives the section and the second the name. The
 * engine section of the current GeneratorContext is used when there is one argument or the section
 * evaluates to null. A non-null fixedName replaces the name argument.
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
import xyz.sellevia.util.StringUtil;

public final class GetBooleanVarFunction extends BaseVarFunction {
    public GetBooleanVarFunction() {
        super(ValueTypes.BOOLEAN);
    }

    public static void registerGetBooleanVar(FunctionRegistry registry) {
        register(registry, "getBooleanVar", new GetBooleanVarFunction());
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
        // A null value fails the instanceof test too, so a variable holding null is reported as
        // not a Boolean instead of being returned.
        if (!((value = section.getVar(name)) instanceof Boolean))
            throw new FlexQueryException(StringUtil.insertArgs("Value of variable '%1%' is not instance of '%2%' class", name, "Boolean"));
        return value;
    }
}
