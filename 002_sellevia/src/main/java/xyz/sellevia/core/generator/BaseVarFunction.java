package xyz.sellevia.core.generator;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.generator.GOMStockSection;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Base of the variable functions. Their arguments are an optional scope (a generator context or
 * a stock section) followed by the variable name; a name given as a constant is kept in
 * fixedName when the query is resolved, so it is not evaluated on every call.
 */
public abstract class BaseVarFunction extends BaseQuery {

    /** The constant variable name, or null when the name has to be evaluated. */
    protected String fixedName = null;

    public BaseVarFunction() {
        super();
    }

    public BaseVarFunction(Class type) {
        super(type);
    }

    /**
     * Declares the function with the forms (name), (context scope, name) and (stock section
     * scope, name).
     */
    protected static void register(FunctionRegistry registry, String name, BaseVarFunction function) {
        registry.declareFunctionSets(name, new ArgDef[][] { { QueryKeys.nameKey },
                                                            { QueryKeys.contextScope, QueryKeys.nameKey },
                                                            { QueryKeys.stockScope, QueryKeys.nameKey },
                                                          },
                                     FunctionGroup.VAR_FUNCTIONS, function);
    }

    @Override
    public FlexQuery resolve(QueryState state, GOMElementType type) throws FlexQueryException {
        // the name follows the scope when the first argument is a scope
        Class first = args[0].getType();
        FlexQuery name = args[(GOMContext.CLASS.isAssignableFrom(first)
                               || GOMStockSection.CLASS.isAssignableFrom(first)) ? 1 : 0];
        if (name.isConstant(state)) {
            Object value;
            try {
                value = name.evaluate(state);
            } catch (SelleViaException ex) {
                throw new FlexQueryException(ex, name);
            }
            if (value instanceof String)
                fixedName = (String) value;
        }
        return this;
    }
}
