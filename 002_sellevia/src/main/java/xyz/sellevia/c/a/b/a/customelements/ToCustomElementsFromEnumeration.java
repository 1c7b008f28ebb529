/*
 * Converter that reads its argument as an Enumeration. It wraps each item as the value of a new
 * untyped element in the current document and returns an enumeration over the new elements. A null
 * enumeration returns MathUtil.NULL_VALUE.
 */
package xyz.sellevia.c.a.b.a.customelements;

import java.util.Enumeration;
import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.DsmBinding;
import xyz.sellevia.util.MathUtil;

final class ToCustomElementsFromEnumeration extends CustomElementsConverter {
     
    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        Enumeration src = (Enumeration)args[0].evaluate(state);
        if(src == null) {
            return MathUtil.NULL_VALUE;
        }
        GeneratorContext gc = (GeneratorContext)state.currentContext();
        DsmBinding document = gc.getDocument();

        Vector vector = new Vector();
        GenElement e1;
        // The source enumeration is read to its end here, and the caller receives a new
        // enumeration over the collected elements in the same order.
        while(src.hasMoreElements()) {
            vector.add(e1 = document.wrapElement((Element2)null));
            e1.setValue(src.nextElement());
        }
        return vector.elements();
    }
}
