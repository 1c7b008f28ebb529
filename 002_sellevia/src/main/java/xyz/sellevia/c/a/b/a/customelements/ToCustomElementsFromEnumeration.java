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

/**
 * This consumes the source enumeration, so it is exhausted for any other reader afterwards. Each
 * item becomes the value of a new element with no model.
 */
final class ToCustomElementsFromEnumeration extends CustomElementsConverter {
     
    @Override
    public final Object evaluate(QueryState g1)
                    throws SelleViaException {

        Enumeration src = (Enumeration)args[0].evaluate(g1);
        if(src == null) {
            return MathUtil.NULL_VALUE;
        }
        GeneratorContext s1 = (GeneratorContext)g1.currentContext();
        DsmBinding co1 = s1.getDocument();

        Vector vector = new Vector();
        GenElement e1;
        while(src.hasMoreElements()) {
            vector.add(e1 = co1.wrapElement((Element2)null));
            e1.setValue(src.nextElement());
        }
        return vector.elements();
    }
}
