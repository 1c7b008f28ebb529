/*
 * Base of three converters that each turn a group of values into untyped elements, one element per
 * value. register adds all three under both "toCustomElements" and "CustomElements". Each subclass
 * reads its single argument as an Object array, a Vector or an Enumeration, and each is registered
 * with its own argument definition.
 */
package xyz.sellevia.c.a.b.a.customelements;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.query.keys.QueryKeys;

public abstract class CustomElementsConverter extends BaseQuery {
    
    private final static String[] lookupNames =
                    {"toCustomElements","CustomElements"};

    private final static int[] argIndexes =
            {0, 3};

    public CustomElementsConverter() {
        super(ENUMERATION);
    }

    /**
     * The array, vector and enumeration converters are registered in that order, and all three
     * share lookupNames and argIndexes.
     */
    public static void register(FunctionRegistry registry) {
        registry.declareFunctions
            (lookupNames, new ArgDef[] {QueryKeys.anyArgs}, argIndexes,
                FunctionCategories.DEFAULT, new ToCustomElementsFromArray());
        registry.declareFunctions
            (lookupNames, new ArgDef[] {QueryKeys.valueQuery}, argIndexes,
                FunctionCategories.DEFAULT, new ToCustomElementsFromVector());
        registry.declareFunctions
            (lookupNames, new ArgDef[] {QueryKeys.elementKey}, argIndexes,
                FunctionCategories.DEFAULT, new ToCustomElementsFromEnumeration());
    }
}
