/*
 * Reads a generator variable and returns it as text through TypeUtil.toText, for string-typed
 * queries. The section is the first of two or more arguments, or the engine section of the current
 * GeneratorContext when that argument is absent or null. The name is the last argument unless
 * fixedName overrides it.
 */
package xyz.sellevia.core.generator.functions.variable;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.generator.BaseSection;
import xyz.sellevia.core.generator.BaseVarFunction;
import xyz.sellevia.generator.GeneratorContext;

public final class GetStringVarFunction extends BaseVarFunction {
    public GetStringVarFunction() {
        super(ValueTypes.STRING);
    }

    public static void registerGetStringVar(FunctionRegistry registry) {
        register(registry, "getStringVar", new GetStringVarFunction());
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

        // Unlike the Boolean and Number readers, no type check is made here: every value, null
        // included, is handed to TypeUtil.toText.
        return TypeUtil.toText(section.getVar(name));
    }
}
