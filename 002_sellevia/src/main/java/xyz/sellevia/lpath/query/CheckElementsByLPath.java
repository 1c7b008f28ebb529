package xyz.sellevia.lpath.query;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.lpath.LocationPath;

/**
 * Checks selection of subelements by LPath
 * <p>
 * [1 param] <br>
 * - Checks for presence of elements selected by LPath, starting from the current
 * template element <br>
 * <p>
 * [2 params; first parameter must evaluate to {@link GenElement}] <br>
 * - Checks for presence of elements selected by LPath, starting from the specified
 * template element <br>
 * - Parameters: [0] - the starting element, [1] - LPath expression
 */
public final class CheckElementsByLPath extends AbstractLPathFunction {

    public CheckElementsByLPath() {
        super (BOOLEAN);
    }

    /**
     * Both names share one instance and the same two signatures.
     */
    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets(new String[]{"checkElementsByLPath", "checkElementByLPath"},
                new ArgDef[][]{
                        {QueryKeys.lpathKey},
                        {QueryKeys.elementType, QueryKeys.lpathKey}
                },
                new int[]{0, 3},
                FunctionGroup.DEFAULT,
                new CheckElementsByLPath());
    }

    /**
     * The branch depends on what resolve stored: parsed paths, only the LPath string, or nothing.
     * In the last case the LPath is evaluated and parsed on every call.
     */
    @Override
    public final Object evaluate(QueryState state) throws SelleViaException {

        GeneratorContext ctx = (GeneratorContext)state.currentContext();

        LocationPath[] locations = null;
        GenElement target = null;

        if(this.locations != null)
        {
            // [1 param: LPath], [2 params: GEN;LPath]
            target = (argCount == 1)
                    ? ctx.currentElement()
                    : (GenElement)args[0].evaluate(state);

            // A null start element gives FALSE without any parsing or search.
            if(target == null)
                return Boolean.FALSE;

            locations = this.locations;
        }
        else if(this.lpath != null)
        {
            // [1 param: LPath], [2 params: GEN;LPath]
            target = (argCount == 1)
                    ? ctx.currentElement()
                    : (GenElement)args[0].evaluate(state);

            if(target == null)
                return Boolean.FALSE;

            // The cache is keyed by the identity of the element type. Targets of types A, A, B
            // cause two parses, and a later A parses again.
            if(this.cachedKey != target.getType())
            {
                this.cachedKey = target.getType();
                this.cachedLocations = ctx.parseLocationPath(target.getType(), this.lpath);
            }

            locations = this.cachedLocations;
        }
        else
        {
            // LPath is computed on each call
            String lpath;
            if(argCount == 1)
            {
                target = ctx.currentElement();
                // In the one-parameter form the LPath is args[0]; with two parameters it moves to
                // args[1].
                lpath = (String)args[0].evaluate(state);
            }
            else
            {
                target = (GenElement)args[0].evaluate(state);
                lpath = (String)args[1].evaluate(state);
            }

            if(target == null)
                return Boolean.FALSE;

            locations = ctx.parseLocationPath(target.getType(), lpath);

        }

        // Only the presence of a match matters, so the found element is released at once.
        GenElement elm = ctx.findFirstElement(target, locations);
        if(elm != null)
        {
            elm.release();
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }


}
