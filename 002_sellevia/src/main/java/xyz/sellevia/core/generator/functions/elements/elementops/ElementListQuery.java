package xyz.sellevia.core.generator.functions.elements.elementops;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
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
    static List toList(Object o1) {
        List list = new ArrayList();
        if(o1 instanceof Enumeration) {
            for(Enumeration e1 = (Enumeration)o1; e1.hasMoreElements(); ) {
                addElement(list, e1.nextElement());
            }
        }
        else if(o1 instanceof Object[]) {
            for(Object item : (Object[])o1) {
                addElement(list, item);
            }
        }
        else if(o1 instanceof Collection) {
            for(Object item : (Collection)o1) {
                addElement(list, item);
            }
        }
        else {
            addElement(list, o1);
        }
        return list;
    }

    /**
     * Enumerates the elements of the first set that are (inSecond true) or are not in the second,
     * in the order of the first.
     */
    final Object selectElements(QueryState g1, boolean inSecond)
                    throws SelleViaException {

        List list = toList(args[0].evaluate(g1));
        HashSet set = new HashSet(toList(args[1].evaluate(g1)));
        List result = new ArrayList();
        for(Object o1 : list) {
            if(set.contains(o1) == inSecond) {
                result.add(o1);
            }
        }
        return new ListEnumerator(result);
    }

    private static void addElement(List list, Object item) {
        if(item instanceof GOMElement) {
            list.add(item);
        }
    }
}
