/*
 * Attribute whose value is the model node for one DOM element, looked up through the document
 * model on first read and cached after that.
 */
package xyz.sellevia.xml;

import org.w3c.dom.Element;

final class ElementIdAttr extends PlainAttr {

    private XmlDocumentModel document;
    private Element element;
    private ElementNode resolved;
    /**
     * Set after the first lookup even when it finds nothing, so a missing node is not searched for
     * again.
     */
    private boolean isResolved = false;

    ElementIdAttr(final String name, final XmlDocumentModel document,
        final Element element) {
        // The base value stays null, so hasValue and matchesValue see null; only the three getters
        // below return the resolved node.
        super(name, null);
        this.document = document;
        this.element = element;
    }

    private void resolveElement() {
        if (!isResolved) {
            resolved = document.getModelElement(element);
            isResolved = true;
        }
    }

    @Override
    public final Object getValue() {
        resolveElement();
        return resolved;
    }

    @Override
    public final Object[] getValues() {
        resolveElement();
        if (resolved != null)
            return new Object[] {resolved};
        else
            return null;
    }

    @Override
    public final Object getRawValue() {
        resolveElement();
        return resolved;
    }
}
