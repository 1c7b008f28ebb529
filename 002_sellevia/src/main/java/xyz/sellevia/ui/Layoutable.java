/*
 * Contract for a selectable view that exposes its geometry per handle position. describeHeight
 * gives the text for a proposed size, and setHeight stores that size.
 */
package xyz.sellevia.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

/**
 * A selectable view that a {@link ResizeHandler} can resize by its handles.
 */
interface Layoutable extends Selectable {

    TemplateFrame getContext();

    DocumentView getParentContext();

    Insets getPadding();

    Insets getMargin();

    Point getOrigin();

    Dimension getInnerSize();

    boolean isVisibleAt(int position);

    boolean isFixed(int position);

    Dimension getMinSize();

    Dimension getSizeAt(int position);

    Point getPointAt(int position);

    int getDimensionAt(int position);

    String describeHeight(int position, Dimension newSize);

    void setHeight(int position, Dimension newSize);
}
