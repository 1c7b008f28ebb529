/*
 * Removes a generator variable and returns, as a Boolean, what removeVar reports. The first of two
 * or more arguments selects the section, with the engine section of the current GeneratorContext
 * used when it is missing or yields null. The remaining argument, or fixedName when set, gives the
 * variable name.
 */
package xyz.sellevia.core.generator.functions.variable;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.BaseSection;
import xyz.sellevia.core.generator.BaseVarFunction;
import xyz.sellevia.generator.GeneratorContext;

public final class RemoveVarFunction extends BaseVarFunction {
    public RemoveVarFunction() {
        super(ValueTypes.BOOLEAN);
    }

    public static void registerRemoveVar(FunctionRegistry registry) {
        register(registry, "removeVar", new RemoveVarFunction());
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

        // The result of removeVar is returned as the shared Boolean constants.
        if (section.removeVar(name))
            return Boolean.TRUE;
        else
            return Boolean.FALSE;
    }
}
