/*
 * Base for section-view panels that a mouse press selects and that handles resize. initListeners
 * wires the panel to its own mouse events and to a ResizeHandler. The geometry defaults (zero
 * padding and margin, inner size from the insets, all handles visible and none fixed) can be
 * overridden by subclasses.
 */
package xyz.sellevia.ui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A panel of a section view that is selected by a mouse press and resized by its handles.
 */
abstract class SelectablePanel extends JPanel implements Layoutable, MouseListener,
    MouseMotionListener {

    /**
     * Listens to its own mouse events and installs the resize handles.
     */
    protected void initListeners() {
        addMouseListener(this);
        // Each call adds another set of listeners, so this is meant to be called once per panel.
        ResizeHandler handler = new ResizeHandler(this);
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    @Override
    public abstract TemplateFrame getContext();

    @Override
    public abstract SelectionOwner getSelectionOwner();

    @Override
    public abstract DocumentView getParentContext();

    public abstract void setSignAllowed(boolean allowed);

    /**
     * A border that frames this panel while it is selected.
     */
    protected final Border createSelectionBorder(int gap, int thickness) {
        // Insets are gap + thickness on each side; for example, gap 2 and thickness 1 give 3
        // pixels, and the frame is painted only while this panel is selected.
        return new SelectionBorder(this, gap, thickness);
    }

    public void select() {
        // The selection owner holds a single selected item, so selecting this panel replaces any
        // earlier selection.
        getSelectionOwner().setSelected(this);
    }

    @Override
    public void refresh() {
        repaint();
    }

    @Override
    public Insets getPadding() {
        return new Insets(0, 0, 0, 0);
    }

    @Override
    public Insets getMargin() {
        return new Insets(0, 0, 0, 0);
    }

    @Override
    public Point getOrigin() {
        Insets insets = getInsets();
        return new Point(insets.left, insets.top);
    }

    @Override
    public Dimension getInnerSize() {
        Insets insets = getInsets();
        // For example, width 100 with 3-pixel left and right insets gives an inner width of 94.
        return new Dimension(getWidth() - insets.left - insets.right,
            getHeight() - insets.top - insets.bottom);
    }

    @Override
    public boolean isVisibleAt(int position) {
        return true;
    }

    @Override
    public boolean isFixed(int position) {
        return false;
    }

    @Override
    public Dimension getMinSize() {
        return getMinimumSize();
    }

    @Override
    public Dimension getSizeAt(int position) {
        // Returns the parent view's size for every position, not this panel's own size.
        return getParentContext().getSize();
    }

    @Override
    public Point getPointAt(int position) {
        return getOrigin();
    }

    @Override
    public int getDimensionAt(int position) {
        // Every position measures the inner width, whatever the handle.
        return getInnerSize().width;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // Any mouse press selects the panel, whatever the button or click count.
        select();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
    }

    @Override
    public void mouseExited(MouseEvent event) {
    }

    @Override
    public void mouseDragged(MouseEvent event) {
    }

    @Override
    public void mouseMoved(MouseEvent event) {
    }
}
