/*
 * Adds a number to a numeric generator variable, stores the sum back and returns it.
 * registerIncVar declares three argument forms: name and value alone, or preceded by a context or
 * stock scope. This is why the section and name shift one place right when there are more than two
 * arguments. The read, add and write happen in one evaluate call, and the variable must already
 * hold a Number before the first increment, or FlexQueryException is raised.
 */
package xyz.sellevia.core.generator.functions.variable;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.generator.BaseSection;
import xyz.sellevia.core.generator.BaseVarFunction;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.StringUtil;

public final class IncVarFunction extends BaseVarFunction {
    public IncVarFunction() {
        super(ValueTypes.NUMBER);
    }

    public static void registerIncVar(FunctionRegistry registry) {
        ArgDef valueArg = new ArgDef("value", ValueTypes.NUMBER);
        registry.declareFunctionSets("incVar", new ArgDef[][] { { QueryKeys.nameKey, valueArg },
                                                                { QueryKeys.contextScope, QueryKeys.nameKey, valueArg },
                                                                { QueryKeys.stockScope, QueryKeys.nameKey, valueArg },
                                                              },
                                     FunctionGroup.VAR_FUNCTIONS, new IncVarFunction());
    }

    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {
        BaseSection section;
        String      name;
        Number      increment;

        // The test is argCount > 2 rather than > 1 because the increment occupies the last slot;
        // e.g. incVar(scope, name, 1) has three arguments and takes this branch, while
        // incVar(name, 1) has two and does not.
        if (argCount > 2) {
            if ((section = (BaseSection) args[0].evaluate(state)) == null)
                section = ((GeneratorContext) state.currentContext()).getEngine();
            name = ((fixedName != null) ? fixedName : (String) args[1].evaluate(state));
            increment = (Number) args[2].evaluate(state);
        } else {
            section = ((GeneratorContext) state.currentContext()).getEngine();
            name = ((fixedName != null) ? fixedName : (String) args[0].evaluate(state));
            increment = (Number) args[1].evaluate(state);
        }

        Object value;
        if (!((value = section.getVar(name)) instanceof Number))
            throw new FlexQueryException(StringUtil.insertArgs("Value of variable '%1%' is not instance of '%2%' class", name, "Number"));
        // The sum is always a Double, whatever the stored and increment types; e.g. a stored
        // Integer 3 plus an increment of 2 is written back as 5.0, so later reads see a Double.
        Double sum = ((Number) value).doubleValue() + increment.doubleValue();
        section.setVar(name, sum);
        return sum;
    }
}
