/*
 * Passes attribute strings through unchanged as String values, with no per-node caching because
 * there is nothing to parse, and builds String arrays for them.
 */
package xyz.sellevia.xml;

import org.w3c.dom.Node;

final class StringValueCache extends ValueConverter {

    @Override
    final Object parse(String stringValue, ParseContext inst) {

        return stringValue;
    }

    @Override
    final Object parseForNode(String stringValue, ParseContext inst, Node node) {

        return stringValue;
    }

    @Override
    final Object[] newArray(int size) {
        return new String[size];
    }

    @Override
    final Object[] newArray(Object zeroElement) {
        return new String[]{ (String) zeroElement };
    }
}
