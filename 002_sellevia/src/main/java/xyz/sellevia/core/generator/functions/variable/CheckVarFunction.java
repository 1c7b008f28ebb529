/*
 * Answers a boolean query on whether a generator variable exists in a section. With one argument
 * the name is checked in the engine section of the current GeneratorContext; with two or more the
 * first argument gives the section, and a section that evaluates to null falls back to that same
 * engine section.
 */
package xyz.sellevia.core.generator.functions.variable;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.BaseSection;
import xyz.sellevia.core.generator.BaseVarFunction;
import xyz.sellevia.generator.GeneratorContext;

public final class CheckVarFunction extends BaseVarFunction {
    public CheckVarFunction() {
        super(ValueTypes.BOOLEAN);
    }

    public static void registerCheckVar(FunctionRegistry registry) {
        register(registry, "checkVar", new CheckVarFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        BaseSection section;
        String name;
        if (argCount > 1) {
            if ((section = (BaseSection) args[0].evaluate(state)) == null)
                section = ((GeneratorContext) state.currentContext()).getEngine();
            // A non-null fixedName replaces the name argument, which is then not evaluated.
            name = ((fixedName != null) ? fixedName : (String) args[1].evaluate(state));
        } else {
            section = ((GeneratorContext) state.currentContext()).getEngine();
            name = ((fixedName != null) ? fixedName : (String) args[0].evaluate(state));
        }

        // The lookup result is mapped to the shared Boolean constants rather than boxed anew.
        if (section.hasVar(name))
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }
}
