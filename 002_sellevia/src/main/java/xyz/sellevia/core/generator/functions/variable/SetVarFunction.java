/*
 * Stores a value in a generator variable and returns that same value, so a setVar call can sit
 * inside a larger expression. Three argument forms are declared: name and value, or the same
 * preceded by a context or stock scope. The section falls back to the engine section of the
 * current GeneratorContext when no scope is given or the scope evaluates to null.
 */
package xyz.sellevia.core.generator.functions.variable;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.BaseSection;
import xyz.sellevia.core.generator.BaseVarFunction;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

public final class SetVarFunction extends BaseVarFunction {
    public static void registerSetVar(FunctionRegistry registry) {
        registry.declareFunctionSets("setVar", new ArgDef[][] { { QueryKeys.nameKey, QueryKeys.valueKey },
                                                                { QueryKeys.contextScope, QueryKeys.nameKey, QueryKeys.valueKey },
                                                                { QueryKeys.stockScope, QueryKeys.nameKey, QueryKeys.valueKey },
                                                              },
                                     FunctionGroup.VAR_FUNCTIONS, new SetVarFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        BaseSection section;
        String      name;
        Object      value;

        // More than two arguments means a leading scope; the value is always the last argument,
        // e.g. args[2] in setVar(scope, name, value) and args[1] in setVar(name, value).
        if (argCount > 2) {
            if ((section = (BaseSection) args[0].evaluate(state)) == null)
                section = ((GeneratorContext) state.currentContext()).getEngine();
            name = ((fixedName != null) ? fixedName : (String) args[1].evaluate(state));
            value = args[2].evaluate(state);
        } else {
            section = ((GeneratorContext) state.currentContext()).getEngine();
            name = ((fixedName != null) ? fixedName : (String) args[0].evaluate(state));
            value = args[1].evaluate(state);
        }

        // The value is stored without any type check.
        section.setVar(name, value);
        return value;
    }
}
