/*
 * Converter that reads its argument as an Object array. It wraps each item as the value of a new
 * untyped element in the current document and returns a ListEnumerator over them. A null array
 * returns MathUtil.NULL_VALUE.
 */
package xyz.sellevia.c.a.b.a.customelements;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.DsmBinding;
import xyz.sellevia.util.ListEnumerator;
import xyz.sellevia.util.MathUtil;

final class ToCustomElementsFromArray extends CustomElementsConverter {
    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        Object[] elements = (Object[])args[0].evaluate(state);
        if(elements == null) {
            return MathUtil.NULL_VALUE;
        }
        GeneratorContext gc = (GeneratorContext)state.currentContext();
        DsmBinding document = gc.getDocument();

        List list = new ArrayList();
        GenElement e1;
        // Order is kept and null items still get an element, so {"a", null} gives two elements
        // whose values are "a" and null.
        for(Object o1 : elements) {
            list.add(e1 = document.wrapElement((Element2)null));
            e1.setValue(o1);
        }
        return new ListEnumerator(list);
    }
}
