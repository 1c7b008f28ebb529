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
 * argument, and the source, named by the second. The result is the int from addMatchesFromMap or
 * matchesOwner.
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

    public static void register(FunctionRegistry f1) {
          
        ArgDef srcMapArg =
            new ArgDef("sourceMapId", OBJECT);

        f1.declareFunctionSets("putMappedElements",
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
            (QueryState g1, GOMElementType e1)
            throws FlexQueryException {

        // An argument that matches g1 is evaluated once here, and evaluate and prepare then reuse
        // its value. A failure is rethrown together with the query that raised it.
        if((keyQuery = args[0]).matches(g1)) {
            try {
                key = keyQuery.evaluate(g1);
            }
            catch(SelleViaException ex) {
                throw new FlexQueryException(ex, keyQuery);
            }
        }
        if((sourceIdQuery = args[1]).matches(g1)) {
            try {
                sourceId = sourceIdQuery.evaluate(g1);
            }
            catch(SelleViaException ex) {
                throw new FlexQueryException(ex, sourceIdQuery);
            }
        }
        return this;
    }

    @Override
    public final Object evaluate(QueryState g1)
                throws SelleViaException {

        GeneratorContext s1 = (GeneratorContext)
                g1.currentContext();

        MultiIndex w1 = s1.requireElementMap(key != null? key :
                                       args[0].evaluate(g1));
        MultiIndex w2 = s1.requireElementMap(sourceId != null? sourceId :
                                       args[1].evaluate(g1));
        FlexQuery q1; int result;

        // With no third argument, or a third that evaluates to null, matchesOwner is used instead
        // of addMatchesFromMap.
        if((q1 = (argCount > 2)? (FlexQuery)
                        args[2].evaluate(g1) : null) != null) {

            result = w1.addFilteredFrom(s1, w2, q1);
        }
        else {
            result = w1.addAllFrom(w2);
        }
        return MathUtil.boxInt(result);
    }

    @Override
    public final void prepare(TemplateTraversal i1) {
        // Only for traversal kind 3 are the ids found in resolve registered, using their
        // toString() form and index 0.
        if(i1.kind == 3) {

            if(key != null) {
               i1.addQueryIndexed(keyQuery,
                   key.toString(), 0);
            }
            if(sourceId != null) {
                i1.addQueryIndexed(sourceIdQuery,
                  sourceId.toString(), 0);
            }
        }
    }
}
