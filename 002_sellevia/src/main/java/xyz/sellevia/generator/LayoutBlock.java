/*
 * Lays out an optional element as a nested block: each section renderer among the cursor children
 * of the linked container becomes a LayoutGroup, and every layout call on the block is forwarded
 * to those groups in array order. Measuring and placing wrap each group call in the block's
 * generated element and then the group's, passing the running entered flag through
 * enterElementIfChanged and closing one undo scope at the end. measureAt marks which groups
 * changed, assign gives each changed group a slice of the marked columns, and visit and placeAt
 * route a column index to the group whose slice holds it.
 */
package xyz.sellevia.generator;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.TemplateNode;

final class LayoutBlock extends LayoutItem {

    /**
     * One group per section-renderer child of the linked container's cursor, in cursor order;
     * every loop below walks this array.
     */
    private LayoutGroup[] children;

    /**
     * Cursor children that are not section renderers are skipped, so a cursor without any leaves
     * the array empty and the loops below visit nothing.
     */
    LayoutBlock(LayoutGroup group, int index, PaginatedContainer link, float pos, float free, ChildRange range) {
        super(group, index, link, pos, free);
        ChildRange linkRange = (ChildRange) link.getCursor();
        List list = new ArrayList();
        List nodes = linkRange.getChildren();
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            TemplateNode node = (TemplateNode) nodes.get(i);
            if (node instanceof SectionRenderer) {
                // Only the first group gets the enclosing group's left padding plus one, and only
                // the last gets its right padding plus one; inner groups get zero, and a single
                // group gets both. With group.leftPad 0 the first child gets 1.
                LayoutGroup child = new LayoutGroup(this, (SectionRenderer) node, range, (i == 0 ? (group.leftPad + 1) : 0),
                        ((i + 1) == count ? (group.rightPad + 1) : 0));
                list.add(child);
                // Added on top of the span count already set, so the block covers the spans of all
                // its groups one after another.
                this.spanCount += child.spanCount;
            }
        }
        children = (LayoutGroup[]) list.toArray(new LayoutGroup[list.size()]);
    }

    @Override
    final void addToLine(List list) {
        list.add(this);
        for (int i = 0, len = children.length; i < len; i++) {
            children[i].addToLine(list);
        }
    }

    @Override
    final void setBounds(float size, float extent) {
        // Every group receives the block's full bounds and then divides them across its own items
        // by track sizes.
        this.size = size;
        this.extent = extent;
        for (int i = 0, len = children.length; i < len; i++) {
            children[i].setBounds(size, extent);
        }
    }

    @Override
    final boolean measure(LayoutVisitor renderer) throws GeneratorException {
        // Stops at the first group that measures; groups whose element does not resolve are
        // skipped.
        boolean isMeasured = false;
        GeneratorContext state = renderer.state;
        GenElement genElement;
        if ((genElement = resolveElement(state)) != null) {
            boolean isEntered = false;
            for (int i = 0, len = children.length; i < len; i++) {
                LayoutGroup group = children[i];
                isEntered = state.enterElementIfChanged(genElement, isEntered);
                GenElement groupElement;
                if ((groupElement = group.resolveElement(state)) != null) {
                    isEntered = state.enterElementIfChanged(groupElement, isEntered);
                    if (group.measure(renderer)) {
                        isMeasured = true;
                        break;
                    }
                }
            }
            if (isEntered)
                state.endUndoScope();
        }
        return isMeasured;
    }

    @Override
    final void place(LayoutVisitor renderer) throws GeneratorException {
        // A block whose condition is not sorted places nothing, not even its groups.
        if (!condition.sorted)
            return;
        GeneratorContext state = renderer.state;
        GenElement genElement;
        if ((genElement = resolveElement(state)) != null) {
            boolean isEntered = false;
            BaseCondition link;
            // Trailing filters are resolved once for the block, inside its element, before any
            // group is placed.
            if (condition.hasTrailingFilters()) {
                isEntered = state.tryEnterElement(genElement);
                condition.resolveNodes(state, false);
            }
            for (int i = 0, len = children.length; i < len; i++) {
                LayoutGroup group = children[i];
                link = group.link.getCondition();
                if (link.sorted) {
                    isEntered = state.enterElementIfChanged(genElement, isEntered);
                    GenElement groupElement;
                    if ((groupElement = group.resolveElement(state)) != null) {
                        isEntered = state.enterElementIfChanged(groupElement, isEntered);
                        // Mode 0 while measuring and 1 while placing; a group is placed only after
                        // it measures, and groups with an unsorted condition are skipped.
                        state.mode = 0;
                        if (group.measure(renderer)) {
                            state.mode = 1;
                            if (link.hasTrailingFilters()) {
                                link.resolveNodes(state, false);
                            }
                            group.place(renderer);
                        }
                    }
                }
            }
            if (isEntered)
                state.endUndoScope();
        }
    }

    @Override
    final boolean measureAt(LayoutVisitor renderer, int start) throws GeneratorException {
        // active is recomputed on every call and becomes true once any group reports a change.
        active = false;
        GeneratorContext state = renderer.state;
        GenElement genElement;
        if ((genElement = resolveElement(state)) != null) {
            boolean isEntered = false;
            for (int spanCount = 0, i = 0, len = children.length; i < len; i++) {
                LayoutGroup group = children[i];
                group.changed = false;
                isEntered = state.enterElementIfChanged(genElement, isEntered);
                GenElement groupElement;
                if ((groupElement = group.resolveElement(state)) != null) {
                    isEntered = state.enterElementIfChanged(groupElement, isEntered);
                    // Until some group turns active, each group is offered the block's own start;
                    // after that, groups are offered start plus the spans of all groups before
                    // them. With spans 2 and 3 and the first group changed, the second is offered
                    // start + 2.
                    if (group.updateVisible(renderer, (active ? start + spanCount : start)))
                        active = true;
                }
                // The running offset grows for every group, including ones whose element did not
                // resolve, so offsets stay aligned with column positions.
                spanCount += group.spanCount;
            }
            if (isEntered)
                state.endUndoScope();
        }
        return active;
    }

    @Override
    final void assign(int start, int s, int n) {
        // Splits the marked range [s, s + n) among changed groups: marked columns of an unchanged
        // group count toward the nearest changed group before it, leading ones toward the first
        // changed group, and the last changed group takes what is left of n. With A unchanged (1
        // marked), B changed (2), C unchanged (1), D changed (3), s 0 and n 7: B gets (0, 4) and D
        // gets (4, 3). With no changed group nothing is assigned.
        for (int i = 0, spanCount = 0, sum = 0, len = children.length; i < len; i++) {
            LayoutGroup group = children[i];
            sum += group.countMarked(start + spanCount);
            spanCount += group.spanCount;
            if (group.changed) {
                LayoutGroup last = null;
                for (; ; ) {
                    while (++i < len) {
                        if ((last = children[i]).changed)
                            break;
                        sum += last.countMarked(start + spanCount);
                        spanCount += last.spanCount;
                    }
                    if (i == len)
                        break;
                    group.setBounds(start, s, sum);
                    s += sum;
                    n -= sum;
                    group = last;
                    // The next changed group starts its own sum at its offset, and start moves to
                    // that offset so later countMarked calls are relative to it.
                    sum = last.countMarked(start + spanCount);
                    start += spanCount;
                    spanCount = group.spanCount;
                }
                group.setBounds(start, s, n);
                // The outer loop ends after the first changed group because the inner loop has
                // already consumed every later group.
                break;
            }
        }
    }

    @Override
    final void visit(FlexContainer state, int i) {
        for (int j = 0, len = children.length; j < len; j++) {
            LayoutGroup group = children[j];
            // Routes column index i to the first changed group whose bounds [boundsStart,
            // boundsStart + boundsLength) contain it; an index outside every changed group's
            // bounds is ignored.
            if (group.changed && i >= group.boundsStart &&
                    i < (group.boundsStart + group.boundsLength)) {
                group.handleAt(state, i);
                break;
            }
        }
    }

    @Override
    final void placeAt(LayoutVisitor renderer, int i) throws GeneratorException {
        for (int j = 0, len = children.length; j < len; j++) {
            LayoutGroup group = children[j];
            if (group.changed && i >= group.boundsStart &&
                    i < (group.boundsStart + group.boundsLength)) {
                GeneratorContext state = renderer.state;
                // Enters the block's element and then the group's, so the group places inside
                // both, and closes the one undo scope afterwards.
                boolean isEntered = state.tryEnterElement(resolveElement(state));
                isEntered = state.enterElementIfChanged(group.resolveElement(state), isEntered);
                group.placeAt(renderer, i);
                if (isEntered)
                    state.endUndoScope();
                break;
            }
        }
    }

    @Override
    final int collect(int mode, List list) {
        int count = 0;
        BaseCondition link;
        // Walks groups from last to first, skips groups whose condition is unfiltered, and returns
        // the total the rest report.
        for (int i = children.length; --i >= 0; ) {
            LayoutGroup group = children[i];
            link = group.link.getCondition();
            if (!link.isUnfiltered()) {
                count += group.collect(mode, list);
            }
        }
        return count;
    }
}// LayoutBlock
