package xyz.sellevia.c.a.b.a.customelements;

import java.util.Vector;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.DsmBinding;
import xyz.sellevia.util.MathUtil;

/**
 * One new element per Vector item, in order, holding that item as its value. The result enumerates
 * a new Vector and leaves the input unchanged. Null input returns NULL_VALUE.
 */
final class ToCustomElementsFromVector extends CustomElementsConverter {
    @Override
    public final Object evaluate(QueryState g1)
                    throws SelleViaException {

        Vector vector = (Vector)args[0].evaluate(g1);
        if(vector == null) {
            return MathUtil.NULL_VALUE;
        }
        GeneratorContext s1 = (GeneratorContext)g1.currentContext();
        DsmBinding co1 = s1.getDocument();

        Vector vector2 = new Vector();
        GenElement e1;
        for(Object o1 : vector) {
            vector2.add(e1 = co1.wrapElement((Element2)null));
            e1.setValue(o1);
        }
        return vector2.elements();
    }
}
