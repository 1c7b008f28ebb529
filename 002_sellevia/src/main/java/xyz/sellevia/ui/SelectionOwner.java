package xyz.sellevia.ui;

/**
 * Holds the one selected item of a section view.
 */
public interface SelectionOwner {

    void setSelected(Selectable c);

    Selectable getSelected();

    boolean isSelected(Selectable c);
}
