package xyz.sellevia.ui;

import javax.swing.JPopupMenu;

import xyz.sellevia.element.SectionElement;

/**
 * The title row of an area node in the section tree. It has no element of its own: it shows the
 * view, style, tags and popup menu of the node that owns it.
 */
final class ForwardingContext extends ComponentNode {

    private ComponentNode owner;

    ForwardingContext(ComponentNode owner) {
        this.owner = owner;
    }

    final ComponentNode getOwner() {
        return owner;
    }

    @Override
    public final SectionElement getElement() {
        return owner.getElement();
    }

    @Override
    public final ThemeStyle getStyle() {
        return owner.getStyle();
    }

    @Override
    public final BlockPanel getView() {
        return owner.getView();
    }

    @Override
    public final JPopupMenu getPopupMenu() {
        return owner.getPopupMenu();
    }

    @Override
    public final String toString() {
        return owner.toString();
    }
}
