package xyz.sellevia.c.a.b.a.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.MultiIndex;

/**
 * Base class of the element map functions. The first argument of each is the element map id; a
 * constant id is taken once at resolve time and kept in <code>fixedMapId</code>.
 */
public abstract class ElementOpQuery extends BaseQuery {
    /**
     * The element map id when the first argument is constant, otherwise null.
     */
    protected Object fixedMapId = null;

    public ElementOpQuery(Class type) {
        super(type);
    }

    @Override
    public FlexQuery resolve(QueryState state, GOMElementType elemType)
                    throws FlexQueryException {
        FlexQuery arg;
        if(argCount > 0 && (arg = args[0]).isConstant(state)) {
            try {
                fixedMapId = arg.evaluate(state);
            }
            catch(SelleViaException x) {
                throw new FlexQueryException(x, arg);
            }
        }
        return this;
    }

    /**
     * Returns the element map named by the id; a missing map is an error.
     */
    protected final MultiIndex resolveIndex(QueryState state)
                    throws SelleViaException {
        GeneratorContext gc = (GeneratorContext)state.currentContext();
        return gc.requireElementMap(fixedMapId != null?
                  fixedMapId : args[0].evaluate(state));
    }
}
