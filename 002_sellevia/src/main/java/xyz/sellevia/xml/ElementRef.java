/*
 * Reference to a model element by its XML ID, resolved on first use through the DOM document's
 * getElementById and then the model's element lookup. Equality and hash code follow the resolved
 * node when there is one and fall back to the ID string otherwise.
 */
package xyz.sellevia.xml;

import org.w3c.dom.Element;

public final class ElementRef {

    private XmlDocumentModel document;
    private ElementNode node;
    private String id;
    /**
     * Becomes true after one lookup attempt, whether or not a node was found; a null document also
     * ends up marked resolved.
     */
    private boolean resolved = false;

    ElementRef(final XmlDocumentModel document, final String id) {
        this.document = document;
        this.id = id;
    }

    private void resolve() {
        if (!resolved) {
            if (document != null) {
                Element element = document.getDomDocument().getElementById(id);
                if (element != null)
                    node = document.getModelElement(element);
            }
            resolved = true;
        }
    }

    @Override
    public final int hashCode() {
        resolve();
        if (node != null)
            return node.hashCode();
        // Unresolved references hash by ID, in line with the ID comparison equals uses when
        // neither side resolved.
        return id.hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj instanceof AbstractXmlElement) {
            resolve();
            // Against an element, equality is identity with the resolved node, so an unresolved
            // reference equals no element.
            return obj == node ? true : false;
        } else if (obj instanceof ElementRef) {
            final ElementRef other = (ElementRef) obj;
            resolve();
            other.resolve();
            if (node != null)
                return node == other.node ? true : false;
            // unresolved references are equal when their ids match
            if (other.node == null && id.equals(other.id))
                return true;
            return false;
        } else
            return false;
    }

    @Override
    public final String toString() {
        return id;
    }

    final ElementNode getNode() {
        resolve();
        return node;
    }
}
