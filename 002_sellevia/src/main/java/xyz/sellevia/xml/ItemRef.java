/*
 * Enumeration item identified by its index, whose name is taken from the owning ElementDecl's
 * element name, so items with the same owner share a name.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.EnumerationItem;

public final class ItemRef implements EnumerationItem {
    private ElementDecl owner;
    private int index;

    public ItemRef(ElementDecl owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final String getName() {
        return owner.getElementName();
    }

    @Override
    public final int getIndex() {
        return index;
    }
}
