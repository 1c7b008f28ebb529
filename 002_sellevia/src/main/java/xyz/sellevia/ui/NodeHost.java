package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Provides the shared context of the panels that display the nodes of a document.
 */

interface NodeHost {

    /**
     * Returns the frame-window for the user interface.
     *
     * @return Frame-window for the user interface.
     */
    public TemplateFrame getContext();

    /**
     * Returns the row node associated with the panel.
     *
     * @return Row node.
     */
    public RowNode getContainer();

    /**
     * Returns the selection owner.
     *
     * @return Selection owner.
     */
    public SelectionOwner getSelectionOwner();

    /**
     * Returns the document view.
     *
     * @return Document view.
     */
    public DocumentView getView();

    /**
     * Returns the mouse listener for the area.
     *
     * @return Mouse listener for the area.
     */
    public MouseListener getMouseListener();

    /**
     * Returns the mouse motion listener for the area.
     *
     * @return Mouse motion listener for the area.
     */
    public MouseMotionListener getMouseMotionListener();

    /**
     * Returns the leading width.
     *
     * @return Leading width.
     */
    int getLeadingWidth();

    /**
     * Returns the trailing width.
     *
     * @return Trailing width.
     */
    int getTrailingWidth();

    /**
     * Returns the background color for the panel.
     *
     * @return Background color for the panel.
     */
    public Color getBackgroundColor();

    /**
     * Returns whether the area-panel is expanded.
     *
     * @return Expanded-state of area-panel.
     */
    public boolean isExpanded();

    /**
     * Returns whether the row is active.
     *
     * @return Whether row is active.
     */
    public boolean isActive();

    /**
     * Specifies the margins of the area-panel.
     *
     * @param insets Margins for the area-panel.
     */
    public void setInsets (final Insets insets);

    public void relayout();

    public void repaintAll();

}
