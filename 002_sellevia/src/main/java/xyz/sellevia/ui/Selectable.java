package xyz.sellevia.ui;

/**
 * An item that a {@link SelectionOwner} can select; it repaints itself when its selection changes.
 */
public interface Selectable {

    SelectionOwner getSelectionOwner();

    void refresh();
}
