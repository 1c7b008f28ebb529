/*
 * Reads a generator variable as an element, for queries typed by GOMElement.CLASS. The section is
 * the first argument when there are two or more, or the engine section of the current
 * GeneratorContext when there is one argument or the first yields null. A GenElement is returned
 * as is, a DSMElement is wrapped through the context's createElement, and null is passed through.
 */
package xyz.sellevia.core.generator.functions.variable;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.generator.BaseSection;
import xyz.sellevia.core.generator.BaseVarFunction;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.StringUtil;

public final class GetElementVarFunction extends BaseVarFunction {
    public GetElementVarFunction() {
        super(GOMElement.CLASS);
    }

    public static void registerGetElementVar(FunctionRegistry registry) {
        register(registry, "getElementVar", new GetElementVarFunction());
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

        Object value = section.getVar(name);
        GenElement element = null;
        // A null variable value yields null rather than an error, so callers must handle a missing
        // element; only a non-null value of another type raises FlexQueryException naming the
        // variable.
        if (value instanceof GenElement)
            element = (GenElement) value;
        else if (value instanceof DSMElement)
            element = (GenElement) ((GeneratorContext) state.currentContext()).createElement((DSMElement) value);
        else if (value != null)
            throw new FlexQueryException(StringUtil.insertArg("Value of variable '%1%' is not an element!", name));

        return element;
    }
}
