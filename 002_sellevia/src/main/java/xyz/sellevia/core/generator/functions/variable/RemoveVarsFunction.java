/*
 * Removes a group of generator variables from one section and returns what removeVars gives back,
 * wrapped by MathUtil.integerOf. Six argument forms are declared: none, a name prefix, a context
 * or stock scope, or a scope followed by a prefix. evaluate tells a leading prefix from a leading
 * scope by the first argument's static type, not by the argument count.
 */
package xyz.sellevia.core.generator.functions.variable;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.BaseSection;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

public final class RemoveVarsFunction extends IntegerFunction {
    public static void registerRemoveVars(FunctionRegistry registry) {
        registry.declareFunctionSets("removeVars", new ArgDef[][] { null,
                                                                    { QueryKeys.namePrefixKey },
                                                                    { QueryKeys.contextScope },
                                                                    { QueryKeys.contextScope, QueryKeys.namePrefixKey },
                                                                    { QueryKeys.stockScope },
                                                                    { QueryKeys.stockScope, QueryKeys.namePrefixKey },
                                                                  },
                                     FunctionGroup.VAR_FUNCTIONS, new RemoveVarsFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        BaseSection section = null;
        String      prefix  = null;

        // A STRING-typed first argument is the prefix and any other is the section; e.g.
        // removeVars("tmp") sets only the prefix, while a scope followed by "tmp" sets both.
        if (argCount > 0)
            if (args[0].getType() == ValueTypes.STRING)
                prefix = (String) args[0].evaluate(state);
            else {
                section = (BaseSection) args[0].evaluate(state);
                if (argCount > 1)
                    prefix = (String) args[1].evaluate(state);
            }
        // Reached with a null section both when no scope was given and when the scope evaluated to
        // null; an omitted prefix stays null and is passed on as null.
        if (section == null)
            section = ((GeneratorContext) state.currentContext()).getEngine();

        return MathUtil.integerOf(section.removeVars(prefix));
    }
}
