/*
 * Model pseudo element for the namespace bound on one DOM element. Each field is mirrored into a
 * model attribute of the same role, and elementId resolves lazily to the model node of the bound
 * element.
 */
package xyz.sellevia.xml;

import org.w3c.dom.Element;

/**
 * Pseudo element for the DSM holding the prefix and namespace URI
 * of an XML element.
 */
public final class NamespaceBinding extends TagNode {

    Element element;
    String prefix, namespaceUri;
    /**
     * Whether the binding was declared explicitly; once true it stays true.
     */
    boolean original;

    NamespaceBinding(XmlDocumentModel context, Element node, String prefix,
        String namespaceUri, boolean explicit) {
        super(context, context.model.namespaceType);
        this.element = node;
        this.prefix = prefix;
        this.namespaceUri = namespaceUri;
        this.original = explicit;
        setAttr("prefix", prefix);
        setAttr("namespaceURI", namespaceUri);
        putAttr(new ElementIdAttr("elementId", context, node));
        setAttr("original", explicit ? Boolean.TRUE : Boolean.FALSE);
    }

    final void updateNamespace(String uri, boolean explicit) {
        // The model is refreshed for the element only when the URI really changes; repeating the
        // same URI changes nothing.
        if (!namespaceUri.equals(uri)) {
            namespaceUri = uri;
            setAttr("namespaceURI", uri);
            context.refreshModel(element);
        }
        if (explicit && !original) {
            original = true;
            setAttr("original", Boolean.TRUE);
        }
    }
}
