/*
 * Registers "CustomElements(n)". It creates n new untyped elements in the current document, gives
 * each its position as its value, and returns them as an enumeration.
 */
package xyz.sellevia.c.a.b.a.customelements;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.DsmBinding;
import xyz.sellevia.util.ArrayEnumeration;
import xyz.sellevia.util.MathUtil;

public final class CustomElementsArrayQuery extends BaseQuery {
    public CustomElementsArrayQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("CustomElements",
            new ArgDef[] {new ArgDef("n", INTEGER)},
            FunctionCategories.DEFAULT, new CustomElementsArrayQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        // A count of zero or below returns MathUtil.NULL_VALUE before the generator context is
        // read.
        int count = evaluateIntArg(state,0);
        if(count <= 0) {
            return MathUtil.NULL_VALUE;
        }
        GeneratorContext gc = (GeneratorContext)state.currentContext();
        DsmBinding document = gc.getDocument();

        GenElement[] elements = new GenElement[count];
        GenElement e1; Integer index;
        // Values start at zero and keep their order, so n = 3 gives elements with the values 0, 1
        // and 2.
        for(int i = 0; i < count; i++) {
            elements[i] = e1 = document.wrapElement((Element2)null);
            index = MathUtil.boxInt(i);
            e1.setValue(index);
        }
        return new ArrayEnumeration(elements);
    }
}
