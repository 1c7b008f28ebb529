/*
 * Parses attribute strings into QName objects through XmlDocumentSet.parseQName, using the parse
 * context's processor, and builds QName arrays for the results.
 */
package xyz.sellevia.xml;

import org.w3c.dom.Node;

final class QNameValueCache extends ValueConverter {

    @Override
    final Object parse(String stringValue, ParseContext inst) {

        inst.getTypeLookup();

        return XmlDocumentSet.parseQName(stringValue, inst.getProcessor());
    }

    @Override
    final Object parseForNode(String stringValue, ParseContext inst, Node node) {

        // Only a change of node triggers a fresh parse. The same node gets back the QName cached
        // on its first call.
        if (node != lastNode) {
            lastNode = node;

            inst.getTypeLookup();

            cachedValue = XmlDocumentSet.parseQName(stringValue, inst.getProcessor());
        }
        return cachedValue;
    }

    @Override
    final Object[] newArray(int size) {
        return new QName[size];
    }

    @Override
    final Object[] newArray(Object zeroElement) {
        return new QName[]{ (QName) zeroElement };
    }
}
