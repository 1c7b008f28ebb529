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

/**
 * Query function "getMappedElements". It enumerates every distinct element stored in an element
 * map, in the order the map yields its values.
 */
public final class MappedElementsQuery extends ElementOpQuery {
    public MappedElementsQuery() {
        super(ENUMERATION);
    }

    public static void register(FunctionRegistry f1) {
        f1.declareFunction("getMappedElements",
            new ArgDef[] {QueryKeys.elementMapIdKey},
            FunctionCategories.DEFAULT, new MappedElementsQuery());
    }

    @Override
    public final Object evaluate(QueryState g1)
                    throws SelleViaException {

        GeneratorContext s1 = (GeneratorContext)g1.currentContext();
        // The map id comes from template when set, and from the first argument otherwise.
        MultiIndex w2 = s1.requireElementMap(template != null?
                  template : args[0].evaluate(g1));
        List list = new ArrayList();
        // This map only records elements already taken, so an element filed under several keys
        // appears once in the result. It is handed back through releaseMap before returning.
        HashMap map = RenderContext.acquireMap();

        // a map value is either a single element or a list of elements
        Collection elements = w2.values();
        GenElement e2;
        for(Iterator itr = elements.iterator(); itr.hasNext(); ) {
            Object o1;
            if((o1 = itr.next()) instanceof GenElement) {
                e2 = (GenElement)o1;
                if(!map.containsKey(e2)) {
                    list.add(e2);
                    map.put(e2,null);
                }
            }
            else {
                // Any value that is not a single GenElement is cast to a List, and every item of
                // it to GenElement.
                List l2 = (List)o1;
                int count = l2.size();
                for(int index = 0; index < count; index++) {
                    e2 = (GenElement)l2.get(index);
                    if(!map.containsKey(e2)) {
                        list.add(e2);
                        map.put(e2,null);
                    }
                }
            }
        }
        RenderContext.releaseMap(map);

        return new ListEnumerator(list);
    }
}
