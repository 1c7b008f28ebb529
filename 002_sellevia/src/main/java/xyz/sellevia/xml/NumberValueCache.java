/*
 * Converts attribute strings to Double values for the ValueConverter machinery and builds Number
 * arrays for the results. Text that is not a number becomes MathUtil.FALLBACK.
 */
package xyz.sellevia.xml;

import org.w3c.dom.Node;

import xyz.sellevia.util.MathUtil;

final class NumberValueCache extends ValueConverter {

    @Override
    final Object parse(String stringValue, ParseContext inst) {

        Number dbl;
        try {
            dbl = Double.valueOf(stringValue);
        }
        catch (NumberFormatException e) {
            dbl = MathUtil.FALLBACK;
        }

        return dbl;
    }

    @Override
    final Object parseForNode(String stringValue, ParseContext inst, Node node) {

        // The cache is keyed on node identity only. A repeated call for the same node returns the
        // earlier value without reparsing, even if stringValue has changed.
        if (node != lastNode) {
            lastNode = node;

            try {
                cachedValue = Double.valueOf(stringValue);
            }
            catch (NumberFormatException e) {
                cachedValue = MathUtil.FALLBACK;
            }
        }
        return cachedValue;
    }

    @Override
    final Object[] newArray(int size) {
        return new Number[size];
    }

    @Override
    final Object[] newArray(Object zeroElement) {
        return new Number[]{ (Number) zeroElement };
    }
}
