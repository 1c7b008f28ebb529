/*
 * Returns the raw value of a generator variable with no type check or conversion. The first
 * argument is the section when two or more are given; otherwise the engine section of the current
 * GeneratorContext is used, as it also is when the section evaluates to null. fixedName, when set,
 * replaces the name argument.
 */
package xyz.sellevia.core.generator.functions.variable;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.BaseSection;
import xyz.sellevia.core.generator.BaseVarFunction;
import xyz.sellevia.generator.GeneratorContext;

public final class GetVarFunction extends BaseVarFunction {
    public static void registerGetVar(FunctionRegistry registry) {
        register(registry, "getVar", new GetVarFunction());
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

        // Whatever getVar returns, null included, is the result.
        return section.getVar(name);
    }
}
