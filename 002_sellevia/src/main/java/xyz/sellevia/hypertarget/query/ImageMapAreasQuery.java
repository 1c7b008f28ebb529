/*
 * Implements getElementImageMapAreas, which returns the image map areas of a generator element as
 * a GOMImageMapArea array. With no argument it uses the context's current element; with one
 * argument it uses the element that argument evaluates to.
 */
package xyz.sellevia.hypertarget.query;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMImageMapArea;
import xyz.sellevia.core.generator.FunctionCategory;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Implements <code>getElementImageMapAreas()</code> query.
 */
public final class ImageMapAreasQuery extends BaseQuery
{
    public ImageMapAreasQuery()
    {
        super(GOMImageMapArea.ARRAY);
    }
    
    public static void register(FunctionRegistry fregistry)
    {
        // The null entry registers the no-argument form.
        fregistry.declareFunctionSets
        (
            "getElementImageMapAreas",
            new ArgDef[][] {
                null,
                new ArgDef[] { QueryKeys.elementType }
            },
            FunctionCategory.GENERATOR,
            new ImageMapAreasQuery()
        );
    }
    
    @Override
    public final Object evaluate(QueryState qs)
        throws SelleViaException
    {
        GenElement elem;
        
        // A null element, whether current or given, yields null rather than an empty array.
        if ((elem = this.argCount > 0 ? (GenElement)this.args[0].evaluate(qs)
                : ((GeneratorContext)qs.currentContext()).currentElement()) != null)
        {
            return elem.getImageMapAreas();
        }
        return null;
    }
}
