/*
 * Registers "getMappedElements", which returns the distinct elements stored in a named element
 * map. requireElementMap on the generator context finds the map by id. Its values are then
 * flattened, because each value is either one GenElement or a List of them. A HashMap borrowed
 * from RenderContext records the elements already listed, so each element appears once. The result
 * lists elements in the order the map's values and lists yield them.
 */
package xyz.sellevia.c.a.b.a.elementops;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.core.generator.FunctionCategories;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.MultiIndex;
import xyz.sellevia.generator.RenderContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.util.ListEnumerator;

public final class MappedElementsQuery extends ElementOpQuery {
    public MappedElementsQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry registry) {
        registry.declareFunction("getMappedElements",
            new ArgDef[] {QueryKeys.elementMapIdKey},
            FunctionCategories.DEFAULT, new MappedElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        GeneratorContext gc = (GeneratorContext)state.currentContext();
        // The map id comes from fixedMapId when set, and from the first argument otherwise.
        MultiIndex elementMap = gc.requireElementMap(fixedMapId != null?
                  fixedMapId : args[0].evaluate(state));
        List list = new ArrayList();
        // The HashMap is borrowed from RenderContext and given back after the loop. Only its keys
        // are used, as a set of elements already seen.
        HashMap map = RenderContext.acquireMap();

        // a map value is either a single element or a list of elements
        Collection elements = elementMap.values();
        GenElement element;
        for(Iterator itr = elements.iterator(); itr.hasNext(); ) {
            Object value;
            if((value = itr.next()) instanceof GenElement) {
                element = (GenElement)value;
                // For example, if key A maps to e1 and key B maps to [e1, e2], the result is e1
                // followed by e2.
                if(!map.containsKey(element)) {
                    list.add(element);
                    map.put(element,null);
                }
            }
            else {
                // Any value that is not a GenElement is cast to List, and each of its items is
                // cast to GenElement.
                List group = (List)value;
                int count = group.size();
                for(int index = 0; index < count; index++) {
                    element = (GenElement)group.get(index);
                    if(!map.containsKey(element)) {
                        list.add(element);
                        map.put(element,null);
                    }
                }
            }
        }
        RenderContext.releaseMap(map);

        return new ListEnumerator(list);
    }
}
