package xyz.sellevia.c.a.b.a.elementops;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.IntegerFunction;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.MultiIndex;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.MathUtil;

/**
 * Query function "putMappedElements". It works on two element maps: the target, named by the first
 * argument, and the source, named by the second. The result is the int from addFilteredFrom or
 * addAllFrom.
 */
public final class PutMappedElementsQuery extends IntegerFunction {
     
    /**
     * These fields hold map ids that resolve could evaluate ahead of time. A null value means the
     * argument is evaluated again on every call.
     */
    private Object key = null;
    private Object sourceId = null;

    private FlexQuery keyQuery;
    private FlexQuery sourceIdQuery;

    public static void register(FunctionRegistry registry) {
          
        ArgDef srcMapArg =
            new ArgDef("sourceMapId", OBJECT);

        registry.declareFunctionSets("putMappedElements",
            new ArgDef[][] {
                {
                    QueryKeys.elementMapIdKey,
                    srcMapArg
                },
                {
                    QueryKeys.elementMapIdKey,
                    srcMapArg,
                    QueryKeys.elementsQueryKey
                }
            },
            FunctionCategories.DEFAULT, new PutMappedElementsQuery());
    }

    @Override
    public final FlexQuery resolve
            (QueryState state, GOMElementType elemType)
            throws FlexQueryException {

        // An argument that is constant is evaluated once here, and evaluate and prepare then reuse
        // its value. A failure is rethrown together with the query that raised it.
        if((keyQuery = args[0]).isConstant(state)) {
            try {
                key = keyQuery.evaluate(state);
            }
            catch(SelleViaException ex) {
                throw new FlexQueryException(ex, keyQuery);
            }
        }
        if((sourceIdQuery = args[1]).isConstant(state)) {
            try {
                sourceId = sourceIdQuery.evaluate(state);
            }
            catch(SelleViaException ex) {
                throw new FlexQueryException(ex, sourceIdQuery);
            }
        }
        return this;
    }

    @Override
    public final Object evaluate(QueryState state)
                throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)
                state.currentContext();

        MultiIndex elementMap = gc.requireElementMap(key != null? key :
                                       args[0].evaluate(state));
        MultiIndex sourceMap = gc.requireElementMap(sourceId != null? sourceId :
                                       args[1].evaluate(state));
        FlexQuery elementsQuery; int result;

        // With no third argument, or a third that evaluates to null, addAllFrom is used instead
        // of addFilteredFrom.
        if((elementsQuery = (argCount > 2)? (FlexQuery)
                        args[2].evaluate(state) : null) != null) {

            result = elementMap.addFilteredFrom(gc, sourceMap, elementsQuery);
        }
        else {
            result = elementMap.addAllFrom(sourceMap);
        }
        return MathUtil.boxInt(result);
    }

    @Override
    public final void prepare(TemplateTraversal traversal) {
        // Only for traversal kind 3 are the ids found in resolve registered, using their
        // toString() form and index 0.
        if(traversal.kind == 3) {

            if(key != null) {
               traversal.addQueryIndexed(keyQuery,
                   key.toString(), 0);
            }
            if(sourceId != null) {
                traversal.addQueryIndexed(sourceIdQuery,
                  sourceId.toString(), 0);
            }
        }
    }
}
