/*
 * Registers further "CustomElement" forms that build an element with no type. The forms take no
 * arguments, a value, a value and one element argument, or a value and an attributes array. Each
 * evaluation wraps a null Element2 in the current document, sets the value from the first
 * argument, and sets attributes from the second.
 */
package xyz.sellevia.c.a.b.a.customelements;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.ElementFlexQuery;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.DsmBinding;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.dsm.Element2;

public final class CustomElementQuery extends ElementFlexQuery {

    /**
     * The null first entry is the no-argument form, where evaluate returns a bare element with
     * neither value nor attributes.
     */
    public static void register(FunctionRegistry registry) {
        registry.declareFunctionSets("CustomElement",
            new ArgDef[][] {
                null,
                {QueryKeys.valueKey},
                {QueryKeys.valueKey, QueryKeys.elementArgKey},
                {QueryKeys.valueKey, new ArgDef("attributes",
                    OBJECT_ARRAY)
                }
            },
            new int[] {0, 0, 0, 3},
            FunctionCategories.DEFAULT, new CustomElementQuery());
    }

    @Override
    public final Object evaluate(QueryState g1)
                    throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)g1.currentContext();
        DsmBinding document = gc.getDocument();

        GenElement e1 = document.wrapElement((Element2)null);
        if(argCount > 0) {
            // setValue is called even when the first argument evaluates to null.
            e1.setValue(args[0].evaluate(g1));
            if(argCount > 1) {
                Object attrArg = args[1].evaluate(g1);
                // The second argument can be a single GOMAttribute or an Object array, and null
                // sets nothing. Array items that are not GOMAttribute are skipped, so {a1, "x",
                // a2} sets only a1 and a2.
                if(attrArg instanceof GOMAttribute) {
                    GOMAttribute att = (GOMAttribute)attrArg;
                    e1.setAttributeValue(att.getName(),
                                 att.getFullValue(gc));
                }
                else if(attrArg != null) {
                    Object[] attrs = (Object[])attrArg;
                    int count = attrs.length;
                    for(int i = 0; i < count; i++) {
                        Object item = attrs[i];
                        if(item instanceof GOMAttribute) {
                            GOMAttribute att = (GOMAttribute)item;
                            e1.setAttributeValue
                                (att.getName(), att.getFullValue(gc));
                        }
                    }
                }
            }
        }
        return e1;
    }
}
