/*
 * Arranges a container's visible children in a single row when orientation is 0 and in a single
 * column otherwise. The preferred and minimum sizes add up the children's extents along the axis,
 * plus a gap between each pair of visible children, take the largest extent across, and add the
 * insets. layoutContainer gives unweighted children their preferred extent along the axis and
 * stretches every visible child across the whole cross axis. Weighted children split what is left
 * after the fixed sizes and gaps, with fractional pixels carried forward.
 */
package xyz.sellevia.renderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out visible components in a single row or column. Components with
 * a positive weight share the space left by the others in proportion
 * to their weights.
 */
public final class WeightedLayout implements LayoutManager {

    /**
     * 0 selects the horizontal branch; any other value is treated as vertical.
     */
    private int orientation;
    /**
     * Pixels placed between consecutive visible components, never before the first or after the
     * last.
     */
    private int gap;
    /**
     * Indexed by component position in the container, invisible components included; the array is
     * stored as given, so later changes to it affect the layout.
     */
    private int[] weights;

    /** Creates a layout with the given orientation, gap and cell weights. */
    public WeightedLayout(int orientation, int gap, int[] weights) {
        this.orientation = orientation;
        this.gap = gap;
        this.weights = weights;
    }

    /**
     * Creates a layout with the given orientation and gap and no cell weights.
     */
    public WeightedLayout(int orientation, int gap) {
        this.orientation = orientation;
        this.gap = gap;
        this.weights = null;
    }

    /**
     * Components past the end of the array, or with a weight of zero or less, count as unweighted
     * and keep their preferred size.
     */
    private int getFrameWeight(int i) {
        return weights != null && weights.length > i ? weights[i] : 0;
    }

    /** Auxiliary routine for computing layout's preferred and minimum size. */
    private Dimension computeSize(Container target,
            boolean preferred) {
        Dimension dim = new Dimension(),
                tdim;
        Component[] children;
        int i, n;
        Insets insets;
        n = 0;

        // Holding the tree lock keeps the child list and their sizes stable while they are summed.
        synchronized (target.getTreeLock()) {
            children = target.getComponents();

            i = children.length;
            // Order does not matter for the sums; n counts visible children so a gap is added only
            // between them, e.g. widths 10, 20 and 30 with gap 5 give 70.
            while (--i >= 0) {
                if (children[i].isVisible()) {
                    tdim = preferred ? children[i].getPreferredSize() : children[i].getMinimumSize();

                    if (orientation == 0) {
                        if (n > 0) {
                            dim.width += gap;
                        }
                        dim.width += tdim.width;
                        if (dim.height < tdim.height) {
                            dim.height = tdim.height;
                        }
                    } else {
                        if (n > 0) {
                            dim.height += gap;
                        }
                        dim.height += tdim.height;
                        if (dim.width < tdim.width) {
                            dim.width = tdim.width;
                        }
                    }
                    n++;
                }
            }

            // Insets are added once, after all children are summed, and are also added when no
            // child is visible.
            insets = target.getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
        }

        return dim;
    }

    @Override
    public final Dimension preferredLayoutSize(Container target) {
        return computeSize(target, true);
    }

    @Override
    public final Dimension minimumLayoutSize(Container target) {
        return computeSize(target, false);
    }

    /**
     * Places the visible components in a row or a column; weighted cells
     * share the space left by the unweighted ones and the gaps.
     */
    @Override
    public final void layoutContainer(Container target) {

        synchronized (target.getTreeLock()) {

            int avail, used, fixedSize, left, top, wAvail, hAvail, n, count,
                    weightTotal, weight, weightLeft, size, j;
            Insets insets;
            float f, carry, sum;

            if (orientation == 0) {
                // --
                // Weighted layout with gaps, lays out container's
                // components horizontally with gaps.
                insets = target.getInsets();
                wAvail = target.getWidth() - insets.left - insets.right;
                hAvail = target.getHeight() - insets.top - insets.bottom;
                count = target.getComponentCount();

                n = 0;
                weightLeft = 0;
                weightTotal = 0;
                fixedSize = 0;

                // calculate weight and unweighted cell dimensions

                j = 0;
                // First pass: weightTotal and weightLeft gather the weighted cells, fixedSize sums
                // the preferred widths of all others.
                while (j < count) {
                    if (target.getComponent(j).isVisible()) {
                        ++n;
                        weight = getFrameWeight(j);
                        if (weight > 0) {
                            weightTotal += weight;
                            ++weightLeft;
                        } else {
                            fixedSize += target.getComponent(j).getPreferredSize().width;
                        }
                    }
                    ++j;
                }

                // Only n - 1 gaps are needed for n visible cells; a negative remainder is clamped
                // so weighted cells get zero width rather than a negative one.
                avail = wAvail - fixedSize - (n - 1) * gap;
                if (avail < 0) {
                    avail = 0;
                }

                // Pixels per weight unit; it is read only for weighted cells, so the infinite or
                // NaN value from a zero weightTotal is never used.
                f = (float) avail / (float) weightTotal;
                carry = 0f;
                used = 0;
                left = insets.left;
                top = insets.top;

                j = 0;
                while (j < count) {
                    if (target.getComponent(j).isVisible()) {
                        weight = getFrameWeight(j);

                        // width; the last weighted cell takes the rest

                        if (weight > 0) {
                            --weightLeft;
                            // Truncated sizes pass their fractions on through carry, and the last
                            // weighted cell takes avail - used, so the weighted widths add up
                            // exactly to avail. Example: avail 100 and weights 1, 1, 1 give f
                            // 33.33, sizes 33, 33 (33.67 truncated) and then 100 - 66 = 34.
                            if (weightLeft > 0) {
                                sum = (float) weight * f + carry;
                                size = (int) sum;
                                carry = sum - size;
                            } else {
                                size = avail - used;
                            }

                            used += size;
                        } else {
                            size = target.getComponent(j).getPreferredSize().width;
                        }

                        // Every cell gets the full inner height; unweighted cells keep their
                        // preferred width even if the row overflows.
                        target.getComponent(j).setSize(size, hAvail);
                        target.getComponent(j).setLocation(left, top);
                        // Advancing by size plus gap also leaves a gap after the last cell, but it
                        // is never used.
                        left += size + gap;
                    }
                    ++j;
                }
            } else {
                // --
                // Weighted layout with gaps, lays out container's
                // components vertically with gaps.
                insets = target.getInsets();
                wAvail = target.getWidth() - insets.left - insets.right;
                hAvail = target.getHeight() - insets.top - insets.bottom;
                count = target.getComponentCount();

                n = 0;
                weightLeft = 0;
                weightTotal = 0;
                fixedSize = 0;

                // calculate weight and unweighted cell dimensions

                j = 0;
                // Vertical mirror of the first pass, summing preferred heights of unweighted
                // cells.
                while (j < count) {
                    if (target.getComponent(j).isVisible()) {
                        ++n;
                        weight = getFrameWeight(j);
                        if (weight > 0) {
                            weightTotal += weight;
                            ++weightLeft;
                        } else {
                            fixedSize += target.getComponent(j).getPreferredSize().height;
                        }
                    }
                    ++j;
                }

                // Same clamped remainder as the horizontal case, measured along the height.
                avail = hAvail - fixedSize - (n - 1) * gap;
                if (avail < 0) {
                    avail = 0;
                }

                f = (float) avail / (float) weightTotal;
                carry = 0f;
                used = 0;
                left = insets.left;
                top = insets.top;

                j = 0;
                while (j < count) {
                    if (target.getComponent(j).isVisible()) {
                        weight = getFrameWeight(j);

                        // height; the last weighted cell takes the rest

                        if (weight > 0) {
                            --weightLeft;
                            if (weightLeft > 0) {
                                // Same carry scheme as the horizontal branch, so the weighted
                                // heights fill avail exactly.
                                sum = (float) weight * f + carry;
                                size = (int) sum;
                                carry = sum - size;
                            } else {
                                size = avail - used;
                            }

                            used += size;
                        } else {
                            size = target.getComponent(j).getPreferredSize().height;
                        }

                        // Every cell gets the full inner width, and top moves down by the cell
                        // height plus the gap.
                        target.getComponent(j).setSize(wAvail, size);
                        target.getComponent(j).setLocation(left, top);
                        top += size + gap;
                    }
                    ++j;
                }
            }
        }
    }

    /**
     * No constraints are recorded; layoutContainer reads the children straight from the container
     * each time.
     */
    @Override
    public final void addLayoutComponent(String s, Component c) {
    }

    @Override
    public final void removeLayoutComponent(Component c) {
    }
}
