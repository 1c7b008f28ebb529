/*
 * Holds one line of layout items built from a section renderer's elements; optional elements
 * become nested LayoutBlocks and others FlexCells, so groups and blocks nest into a tree. A
 * top-level group places its items from position zero at their own widths, while a group nested in
 * a block spreads the block's extent over its items. assignTracks drives a pass: it clears the
 * frozen flags, lets items mark changes through updateVisible, counts marked columns, hands out
 * bounds with setBounds and then grows layout.sizes to fit the pending cells. The sum and lookup
 * methods answer for a range of items and, in a nested group, fold in the enclosing group's items
 * around the block.
 */
package xyz.sellevia.generator;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.ElementBase;

final class LayoutGroup extends FlexLine implements Comparator {

    /**
     * The block this group sits in, or null for a top-level group; the nested branches below reach
     * the enclosing group through parent.parent.
     */
    private LayoutBlock parent = null;
    private LayoutItem[] items;
    /**
     * Zero for top-level groups; read by getExtent and passed on, one higher, to the outer groups
     * of nested blocks.
     */
    int leftPad;
    int rightPad;
    /**
     * The slice of marked columns set by setBounds(int, int, int); LayoutBlock routes indexes by
     * it and handleAt treats boundsStart as the group's first column.
     */
    int boundsStart;
    int boundsLength;

    /**
     * Items follow each other from position zero, each taking its element's width; spanCount ends
     * as the largest span of any item, not the sum.
     */
    LayoutGroup(FlexLayout layout, SectionRenderer link, ChildRange range) {
        super(layout, link);
        
        link.setHandler(range);
        
        List list = link.getElements();
        int count = list.size();
        items = new LayoutItem[count];
        spanCount = 0;
        leftPad = 0;
        rightPad = 0;
        
        float pos = 0.0F;
        for (int i = 0; i < count; i++) {
            ElementBase element = (ElementBase) list.get(i);
            float free = element.getWidth();
            items[i] = element.isOptional() ?
                    (LayoutItem) new LayoutBlock(this, i, (PaginatedContainer) element, pos, free, range) :
                    (LayoutItem) new FlexCell(this, i, element, pos, free);
            if (spanCount < items[i].spanCount)
                spanCount = items[i].spanCount;
            pos += free;
        }
    }

    /**
     * Items start at the parent block's origin and together fill the block's extent.
     */
    LayoutGroup(LayoutBlock parent, SectionRenderer link, ChildRange range,
            int leftPad, int rightPad) {

        super(parent.layout, link);

        link.setHandler(range);
        
        this.parent = parent;
        
        List list = link.getElements();
        int count = list.size();
        items = new LayoutItem[count];
        spanCount = 0;
        this.leftPad = leftPad;
        this.rightPad = rightPad;
        
        float pos = parent.origin;
        float free = parent.extent;
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            free -= ((ElementBase) i.next()).getWidth();
        }
        // the unused width is shared by the first and the last item
        free /= 2.0F;

        float used;
        // With extent 100 and widths 30 and 50, free is 20 and each half 10, so the items get 40
        // and 60; a single item gets both halves and fills the extent, and a negative free shrinks
        // the outer items the same way.
        for (int i = 0; i < count; i++) {
            ElementBase element = (ElementBase) list.get(i);
            used = element.getWidth();
            if (i == 0)
                used += free;
            if ((i + 1) == count)
                used += free;
            items[i] = element.isOptional() ?
                    (LayoutItem) new LayoutBlock(this, i, (PaginatedContainer) element, pos, used, range) :
                    (LayoutItem) new FlexCell(this, i, element, pos, used);
            if (spanCount < items[i].spanCount)
                spanCount = items[i].spanCount;
            pos += used;
        }
    }

    @Override
    final void addToLine(List list) {
        for (int i = 0, len = items.length; i < len; i++) {
            items[i].addToLine(list);
        }
    }

    @Override
    final void setBounds(float size, float extent) {
        // Lays items out right to left from the right edge size + extent; each item takes the
        // summed finalSize of the tracks from its column across its columnSpan. With size 10,
        // extent 90 and a last item over tracks of 30 and 20, that item gets position 50 and width
        // 50.
        TrackSize[] tracks = layout.columns;
        float pos = size + extent;
        for (int i = items.length; --i >= 0; ) {
            LayoutItem item = items[i];
            float used = tracks[item.column].finalSize;
            if (item.columnSpan > 1) {
                for (int j = item.columnSpan; --j > 0; ) {
                    used += tracks[item.column + j].finalSize;
                }
            }
            pos -= used;
            item.setBounds(pos, used);
        }
    }

    @Override
    final int collect(int mode, List list) {
        int count = 0;
        LayoutItem link;
        switch (mode) {
            case 0:
                for (int i = 0, len = items.length; i < len; i++) {
                    link = items[i];
                    if (!link.isLocked())
                        if ((count = link.collect(mode, list)) > 0)
                            break;
                }
                break;
            case 1:
                for (int i = items.length; --i >= 0; ) {
                    link = items[i];
                    if (!link.isLocked())
                        if ((count = link.collect(mode, list)) > 0)
                            break;
                }
                break;
        }
        return count;
    }

    @Override
    final boolean measure(LayoutVisitor state) throws GeneratorException {
        // Items after the first one that measures are not measured.
        for (int i = 0, len = items.length; i < len; i++) {
            if (items[i].measure(state))
                return true;
        }
        return false;
    }

    @Override
    final void place(LayoutVisitor state) throws GeneratorException {
        for (int i = 0, len = items.length; i < len; i++) {
            items[i].place(state);
        }
    }

    @Override
    final int assignTracks(LayoutVisitor state) throws GeneratorException {
        // Frozen flags start from false for this pass before updateVisible runs.
        Arrays.fill(layout.frozen, false);
        updateVisible(state, 0);
        // start is the number of marked columns in the group's span; those entries of layout.sizes
        // are zeroed and the group receives bounds [0, start).
        int start = countMarked(0);
        Arrays.fill(layout.sizes, 0, start, 0.0f);
        layout.pending.clear();
        setBounds(0, 0, start);
        if (layout.pending.size() > 0) {
            // Sorted by compare (descending weight, then descending line) and walked from the end,
            // so cells with the smallest weight come first, lowest line first among equals.
            Collections.sort(layout.pending, this);
            float[] sizes = layout.sizes;
            for (int i = layout.pending.size(); --i >= 0; ) {
                FlexCell cell = (FlexCell) layout.pending.get(i);
                float required = cell.basis;
                int start1 = cell.line;
                int len = cell.weight;
                // A cell's weight is the number of slots it covers from slot line, and basis the
                // size it needs; a one-slot cell just raises that slot to its basis.
                if (len == 1) {
                    if (sizes[start1] < required)
                        sizes[start1] = required;
                    continue;
                }
                float sum = 0;
                int available = 0, j;
                for (j = len; --j >= 0; ) {
                    float size = sizes[start1 + j];
                    if (size > 0) {
                        sum += size;
                        available++;
                    }
                }
                // Only a shortfall is spread: slots 20, 0, 10 with basis 90 give sum 30 over two
                // filled slots, so the empty slot gets 60; slots 20, 30, 10 with basis 90 are all
                // filled, so each grows by 10 to 30, 40, 20.
                if (required > sum) {
                    if (len > available) {
                        required = (required - sum) / (len - available);
                        for (j = len; --j >= 0; ) {
                            if (sizes[start1 + j] <= 0)
                                sizes[start1 + j] = required;
                        }
                    } else {
                        required = (required - sum) / len;
                        for (j = len; --j >= 0; ) {
                            sizes[start1 + j] += required;
                        }
                    }
                }
            }
        }
        // countContent takes this as the number of containers to render.
        return start;
    }

    /**
     * measureAt runs on every item even after one reports a change; changed is set but not cleared
     * here, and LayoutBlock.measureAt clears it for nested groups before calling.
     */
    final boolean updateVisible(LayoutVisitor state, int start) throws GeneratorException {
        for (int i = 0, len = items.length; i < len; i++) {
            if (items[i].measureAt(state, start))
                changed = true;
        }
        return changed;
    }

    final int countMarked(int start) {
        int count = 0;
        boolean[] frozen = layout.frozen;
        // Counts frozen flags in [start, start + spanCount); that range must lie inside
        // layout.frozen.
        for (int j = spanCount; --j >= 0; ) {
            if (frozen[start + j])
                count++;
        }
        return count;
    }

    /**
     * Each active item owns a run of item indexes from its own index, or 0 for the first active
     * item, up to the next active item's index or the end. For inactive, A active, inactive, B
     * active: A gets run 0 to 3 and B gets 3 to 4. Every active item receives the same start, s
     * and n.
     */
    final void setBounds(int start, int s, int n) {
        this.boundsStart = s;
        this.boundsLength = n;
        for (int i = 0, len = items.length; i < len; i++) {
            LayoutItem link = items[i];
            if (!link.active)
                continue;
            int passed = 0;
            for (; ; ) {
                link.assign(start, s, n);
                while (++i < len) {
                    if (items[i].active)
                        break;
                }
                link.runStart = passed;
                link.runEnd = i;
                // Once the inner loop reaches the end, the outer loop's increment ends it too.
                if (i == len)
                    break;
                passed = i;
                link = items[i];
            }
        }
    }

    @Override
    final FlexContainer obtainContainer(int i) {
        // Reuses the layout's single fixedPart, so a container obtained earlier is reset and
        // overwritten; its max extent is the size computed for column i.
        FlexContainer state = layout.fixedPart;
        state.reset();
        handleAt(state, i);
        state.maxExtent = layout.sizes[i];
        return state;
    }

    final void handleAt(FlexContainer state, int i) {
        // At the group's first column, the linked renderer's state is either reset and the
        // container bound to this group, or copied from the group already bound to the container.
        if (i == boundsStart) {
            if (state.link == null) {
                link.resetState();
                state.bind(this);
            } else {
                link.setState(state.link.getState());
            }
        }
        for (int j = 0, len = items.length; j < len; j++) {
            LayoutItem link = items[j];
            if (link.active)
                link.visit(state, i);
        }
    }

    @Override
    final void placeAt(LayoutVisitor renderer, int i)
            throws GeneratorException {
        for (int j = 0, len = items.length; j < len; j++) {
            LayoutItem link = items[j];
            if (link.active)
                link.placeAt(renderer, i);
        }
    }

    @Override
    final int getStart(int i) {
        // In a nested group the first item stands for the block's whole run in the enclosing
        // group, so its start is the start of that run's first item.
        if (i == 0 && parent != null)
            return parent.parent.getStart(parent.runStart);
        return items[i].column;
    }

    @Override
    final int sumSpanCounts(int start, int end) {
        int count = 0;
        for (int i = start; i < end; i++) {
            count += items[i].columnSpan;
        }
        // In a nested group, a range touching the first or last item also adds the enclosing
        // group's items before or after the block within the block's run; sumTotals and sumUnits
        // apply the same rule to extents and percents.
        if (parent != null) {
            if (start == 0)
                count += parent.parent.sumSpanCounts(parent.runStart, parent.index);
            if (end == items.length)
                count += parent.parent.sumSpanCounts((parent.index + 1), parent.runEnd);
        }
        return count;
    }

    @Override
    final float getSize(int i) {
        if (i == 0 && parent != null)
            return parent.parent.getSize(parent.runStart);
        return items[i].size;
    }

    @Override
    final float sumTotals(int start, int end) {
        float sum = 0;
        for (int i = start; i < end; i++) {
            sum += items[i].extent;
        }
        if (parent != null) {
            if (start == 0)
                sum += parent.parent.sumTotals(parent.runStart, parent.index);
            if (end == items.length)
                sum += parent.parent.sumTotals((parent.index + 1), parent.runEnd);
        }
        return sum;
    }

    @Override
    final float sumUnits(int start, int end) {
        float sum = 0;
        for (int i = start; i < end; i++) {
            sum += items[i].percent;
        }
        if (parent != null) {
            if (start == 0)
                sum += parent.parent.sumUnits(parent.runStart, parent.index);
            if (end == items.length)
                sum += parent.parent.sumUnits((parent.index + 1), parent.runEnd);
        }
        return sum;
    }

    @Override
    final int maxOf(int start, int end) {
        // Returns the priority with the highest PRIORITY_ORDER rank in [start, end), the earliest
        // on ties; start is read even if the range is empty, so it must be a valid index.
        int j = start;
        int priority = items[j].priority;
        int max = FlexLayout.PRIORITY_ORDER[priority];
        while (++j < end) {
            int priority2 = items[j].priority;
            int max2 = FlexLayout.PRIORITY_ORDER[priority2];
            if (max < max2) {
                priority = priority2;
                max = max2;
            }
        }
        return priority;
    }

    @Override
    final float getExtent(ElementBase child) {
        // Nested groups add a margin: each padded side contributes pad * 28 twips (the multiply
        // binds before the shift), an unpadded side 13; the total is turned into points at 20
        // twips each, converted and halved. leftPad 1 and rightPad 0 give 41 twips, 2.05 points.
        float extent = child.getHeight();
        if (parent != null) {
            int twips = 0;
            if (leftPad > 0) {
                twips += leftPad * 14 << 1;
            } else {
                twips += 13;
            }
            if (rightPad > 0) {
                twips += rightPad * 14 << 1;
            } else {
                twips += 13;
            }
            extent += layout.units.fromPoints(twips / 20f) / 2.0F;
        }
        return extent;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        FlexCell cell1 = (FlexCell) obj1;
        FlexCell cell2 = (FlexCell) obj2;
        // Descending weight, then descending line; assignTracks walks the sorted list from the
        // end, which reverses this order.
        int delta = cell2.weight - cell1.weight;
        if (delta != 0) {
            return delta;
        }
        delta = cell2.line - cell1.line;
        return delta;
    }
}// LayoutGroup
