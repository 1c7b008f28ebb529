package xyz.sellevia.c.a.b.a.customelements;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Query function "toElement". An element is returned as is, a data source element is wrapped as a
 * generator element, null stays null, and any other value becomes the value of a new element with
 * no model, as CustomElement(value) makes it.
 */
public final class ToElementFunction extends BaseQuery {
    public ToElementFunction() {
        super(GOMElement.CLASS);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("toElement",
            new ArgDef[] {QueryKeys.objectKey},
            FunctionCategories.DEFAULT, new ToElementFunction());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        Object o1 = args[0].evaluate(state);
        GeneratorContext gc = (GeneratorContext)state.currentContext();
        if(o1 == null || o1 instanceof GOMElement) {
            return o1;
        }
        if(o1 instanceof DSMElement) {
            return gc.createElement((DSMElement)o1);
        }
        GenElement e1 = gc.getDocument().wrapElement((Element2)null);
        e1.setValue(o1);
        return e1;
    }
}
