package xyz.sellevia.core.generator.functions.elements.elementops;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.expr.TypeUtil;
import xyz.sellevia.util.ListEnumerator;

/**
 * Base class of the functions that work on sets of elements given as enumerations.
 */
abstract class ElementListQuery extends BaseQuery {
    /**
     * A second enumeration of elements.
     */
    static final ArgDef elements2Key = new ArgDef("elements2", ENUMERATION);

    ElementListQuery(Class type) {
        super(type);
    }

    /**
     * Reads an enumeration, array or collection of elements into a new list; other items are
     * skipped, and null gives an empty list.
     */
    static List toList(Object value) {
        List list = new ArrayList();
        for(Object item : TypeUtil.toArray(value)) {
            if(item instanceof GOMElement) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Enumerates the elements of the first set that are (inSecond true) or are not in the second,
     * in the order of the first.
     */
    final Object selectElements(QueryState state, boolean inSecond)
                    throws SelleViaException {

        List list = toList(args[0].evaluate(state));
        HashSet set = new HashSet(toList(args[1].evaluate(state)));
        List result = new ArrayList();
        for(Object element : list) {
            if(set.contains(element) == inSecond) {
                result.add(element);
            }
        }
        return new ListEnumerator(result);
    }
}
