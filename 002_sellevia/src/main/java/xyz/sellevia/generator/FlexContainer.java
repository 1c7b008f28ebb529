package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.util.property.ValueStore;

//==============================================================================

/**
 * A flex container that holds a row of {@link FlexCell FlexCell} objects.
 */
public final class FlexContainer extends FlexLine {

    /**
     * FlexCell objects in this container. Slots past the child
     * count may be empty.
     */
    private FlexCell[] children;

    /**
     * Number of FlexCell objects collected for the container.
     */
    private int childCount = 0;

    /**
     * Number of children in use: follows the child count as children
     * are added, and counts the visible children after assignGroups.
     */
    private int usedCount = 0;

    /**
     * The largest {@link FlexCell#basis basis} among the children.
     */
    float maxExtent = 0;

    //==========================================================================

    FlexContainer(FlexLayout layout, SectionRenderer s) {

        // Cells are laid out left to right, each starting where the previous one ends: widths 20
        // and 30 give positions 0 and 20.
        super(layout, s);
        link = s;
        List children = s.getElements();
        int n = children.size();
        // The array length equals the element count, so this container has no free slot left for
        // addChild.
        this.children = new FlexCell[n];

        childCount = n;

        float pos = 0;
        for (int i = 0; i < n; i++) {

            ElementBase element = (ElementBase)children.get(i);
            float extent = element.getWidth();

            FlexCell cell = new FlexCell(this, i, element, pos, extent);
            this.children[i] = cell;

            // Track the largest basis:
            if (maxExtent < cell.basis)
                maxExtent = cell.basis;

            pos += extent;
        }
    }

    //==========================================================================

    public FlexContainer(FlexLayout layout, ValueStore styles, int length) {

        // Starts empty: length is the capacity for addChild, and maxExtent stays 0 because
        // addChild never updates it.
        super(styles);
        this.layout = layout;
        this.children = new FlexCell[length];
    }

    //==========================================================================

    FlexContainer(FlexLayout layout, int length) {

        super(layout, null);
        this.children = new FlexCell[length];
    }

    //==========================================================================
    // Prepares the instance for reuse:

    final void reset() {

        // The children array and its capacity are kept; slots past the count hold old cells until
        // they are overwritten.
        this.element = null;
        this.link = null;
        this.childCount =
        this.usedCount = 0;
    }

    //==========================================================================

    final void bind(LayoutGroup w) {

        this.link = w.link;
        this.element = w.element;
    }

    //==========================================================================

    public final FlexCell[] getChildren() {

        return this.children;
    }

    //==========================================================================

    public final int getChildCount() {

        return this.childCount;
    }

    //==========================================================================
    // Appends a cell to the container. A cell that does not belong to a
    // container yet gets attached to this one, covering its own slot only.

    public final void addChild(FlexCell cell) {

        // Capacity is the length given at construction; adding past it throws
        // ArrayIndexOutOfBoundsException. A cell that already has a container keeps its group
        // range and only gets a new index.
        cell.index = this.childCount;

        if (cell.parent == null) {
            cell.layout = this.layout;
            cell.parent = this;
            cell.runStart = this.childCount;
            cell.runEnd = this.childCount + 1;
        }

        this.children[this.childCount++] = cell;

        // Keep usedCount in step with childCount.
        this.usedCount = this.childCount;
    }

    //==========================================================================

    public final int getUsedCount() {

        return this.usedCount;
    }

    //==========================================================================

    public final float getMaxExtent() {

        return this.maxExtent;
    }

    //==========================================================================

    @Override
    final void addToLine(List collector) {

        for (int i = 0; i < this.childCount; i++)
            collector.add(this.children[i]);
    }

    //==========================================================================
    // Places the children from right to left, ending at startOffset + size;
    // each child is as wide as the tracks it spans.

    @Override
    final void setBounds(float startOffset, float size) {

        // Positions run backwards from the far end, so any space the tracks leave over ends up
        // before the first child. Example: start 10, size 100, widths 30 and 40 put the last child
        // at 70 and the first at 40.
        TrackSize[] columns = this.layout.columns;

        float pos = startOffset + size;

        for (int i = this.childCount; --i >= 0;) {

            FlexCell cell = this.children[i];

            // A child spanning n tracks is as wide as tracks trackIndex through trackIndex + n -
            // 1, so that range must stay inside the columns array.
            float extent = columns[cell.column].finalSize;
            if (cell.columnSpan > 1) {
                int j = cell.columnSpan;
                while (--j > 0)
                    extent += columns[cell.column + j].finalSize;
            }
            pos -= extent;

            cell.setBounds(pos, extent);
        }
    }

    //==========================================================================
    // Adds the first (direction 0) or last (direction 1) child that
    // is not assigned yet, and returns the number of children added.

    @Override
    final int collect(int direction, List collector) {

        switch (direction) {

        case 0:

            // Returns 0 when every child is assigned or when direction is neither 0 nor 1.
            for (int i = 0; i < this.childCount; i++) {
                FlexCell cell = this.children[i];
                if (!cell.isLocked()) {
                    collector.add(cell);
                    return 1;
                }
            }
            break;

        case 1:

            for (int i = this.childCount; --i >= 0;) {
                FlexCell cell = this.children[i];
                if (!cell.isLocked()) {
                    collector.add(cell);
                    return 1;
                }
            }
            break;
        }

        return 0;
    }


    //--------------------------------------------------------------------------
    // Returns true as soon as any of the children matches the visitor.

    @Override
    final boolean measure(LayoutVisitor visitor)
                                    throws GeneratorException {

        // Stops at the first match, so the children after it are not measured.
        for (int i = 0; i < this.childCount; i++)
            if (this.children[i].measure(visitor))
                return true;

        return false;
    }

    //==========================================================================

    @Override
    final void place(LayoutVisitor visitor)
                                    throws GeneratorException {

        for (int i = 0; i < childCount; i++)
            children[i].place(visitor);
    }

    //==========================================================================
    // Marks the children that resolve a box as visible and numbers them.
    // Each visible child gets the range of cells from the previous group's
    // end up to the next visible child. Returns 1 if any child is visible.

    @Override
    final int assignTracks(LayoutVisitor visitor)
                                    throws GeneratorException {

        GeneratorContext context = visitor.state;

        // Recounted from zero; afterwards it equals the number of visible children.
        this.usedCount = 0;

        for (int i = 0; i < this.childCount; i++) {

            FlexCell cell = this.children[i];
            // Example with boxes at cells 1 and 3 of five: cell 1 gets index 0 and range [0, 3),
            // cell 3 gets index 1 and range [3, 5), and cells 0, 2 and 4 are hidden.
            if (cell.resolveElement(context) != null) {

                // Only the first visible child's range starts at 0, which takes in any hidden
                // cells before it.
                int groupStart = 0;
                while (true) {
                    cell.active = true;
                    cell.index = this.usedCount++;

                    // Hide the cells up to the next one that has a box:
                    while (++i < this.childCount && this.children[i].resolveElement(context) == null)
                        this.children[i].active = false;

                    cell.runStart = groupStart;
                    cell.runEnd = i;
                    // Once a box is found, the inner loop handles every remaining cell, so the
                    // method always returns from here.
                    if (i == this.childCount)
                        return 1;
                    groupStart = i;
                    cell = this.children[i];
                }
            }
            // Reached only while no child has a box yet; if none has one, all children stay hidden
            // and 0 is returned.
            cell.active = false;
        }
        return 0;
    }

    //==========================================================================

    @Override
    final FlexContainer obtainContainer(int column) {

        // The column is ignored; the same container answers for every column.
        return this;
    }

    //==========================================================================
    // Lays out the box of every visible child.

    @Override
    final void placeAt(LayoutVisitor append, int trackDifference)
                                                    throws GeneratorException {

        GeneratorContext context = append.state;

        for (int i = 0; i < this.childCount; i++) {

            FlexCell cell = this.children[i];
            // resolveBox is called again here, after assignGroups has already called it for each
            // child.
            if (cell.active)
                append.layoutLeaf(cell, cell.resolveElement(context));
        }
    }

    //==========================================================================

    @Override
    final int getStart(int memberIndex) {

        return this.children[memberIndex].column;
    }

    //==========================================================================

    @Override
    final int sumSpanCounts(int start, int next) {

        // Ranges are half-open: start is included and next is not. The sums below use the same
        // rule.
        int spanLength = 0;
        for (int i = start; i < next; i++)
            spanLength += this.children[i].columnSpan;
        return spanLength;
    }

    //==========================================================================

    @Override
    final float getSize(int memberIndex) {

        return this.children[memberIndex].size;
    }

    //==========================================================================

    @Override
    final float sumTotals(int startIndex, int endIndex) {

        float total = 0;
        for (int i = startIndex; i < endIndex; i++)
            total += this.children[i].extent;
        return total;
    }

    //==========================================================================

    @Override
    final float sumUnits(int startIndex, int endIndex) {

        float total = 0;
        for (int i = startIndex; i < endIndex; i++)
            total += this.children[i].percent;
        return total;
    }

    //==========================================================================
    // Returns the rank with the highest priority in the given range.

    @Override
    final int maxOf(int startIndex, int endIndex) {

        // Needs startIndex < endIndex, since the first child is read unconditionally. When
        // priorities are equal, the earlier rank wins.
        int maxRank = this.children[startIndex].priority;
        int maxPriority = FlexLayout.PRIORITY_ORDER[maxRank];
        for (; ++startIndex < endIndex;) {

            int rank = this.children[startIndex].priority;
            int priority = FlexLayout.PRIORITY_ORDER[rank];
            if (maxPriority < priority) {
                maxRank = rank;
                maxPriority = priority;
            }
        }
        return maxRank;
    }

    //==========================================================================

    @Override
    final float getExtent(ElementBase view) {

        // In this container a view's extent is its height.
        return view.getHeight();
    }

    //==========================================================================

}
