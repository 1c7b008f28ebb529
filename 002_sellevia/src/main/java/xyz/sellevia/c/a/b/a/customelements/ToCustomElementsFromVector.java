/*
 * Converter that reads its argument as a Vector. It wraps each item as the value of a new untyped
 * element in the current document and returns an enumeration over them. A null vector returns
 * MathUtil.NULL_VALUE.
 */
package xyz.sellevia.c.a.b.a.customelements;

import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.DsmBinding;
import xyz.sellevia.util.MathUtil;

final class ToCustomElementsFromVector extends CustomElementsConverter {
    @Override
    public final Object evaluate(QueryState state)
                    throws SelleViaException {

        Vector vector = (Vector)args[0].evaluate(state);
        if(vector == null) {
            return MathUtil.NULL_VALUE;
        }
        GeneratorContext gc = (GeneratorContext)state.currentContext();
        DsmBinding document = gc.getDocument();

        Vector result = new Vector();
        GenElement e1;
        // An empty vector gives an empty enumeration, not NULL_VALUE, and null items still get an
        // element.
        for(Object o1 : vector) {
            result.add(e1 = document.wrapElement((Element2)null));
            e1.setValue(o1);
        }
        return result.elements();
    }
}
