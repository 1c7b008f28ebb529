/*
 * Computes shared sizes for a tree of ParagraphPane nodes that nest through tables of rows. layout
 * rebuilds the whole model: registerNode collects every node, computeSpan and assignCells give
 * each node a first slot (insertIndex) and a slot count (depth), a shared-state pass aligns the
 * model state per slot, and distribute grows the slot sizes until each node's total covers its
 * tallest child's computeHeight. relayoutNode and relayoutTree later adjust sizes for one node or
 * subtree, and applySizes pushes changed totals to the nodes. Later calls depend on the arrays
 * that layout fills, so layout must run first.
 */
package xyz.sellevia.ui;

import java.util.Arrays;
import java.util.Comparator;

import xyz.sellevia.element.AreaGroup;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.FlexContainer;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;

/**
 * Acts as its own raw Comparator so layout can sort nodes by depth descending, then insertIndex
 * descending; loops that run from the end of nodes therefore meet the narrowest spans first.
 */
public final class BoxLayoutSolver implements Comparator {
    private ParagraphPane root;
    /**
     * Every node found by registerNode, in pre-order until layout sorts it; only the first
     * nodeCount entries are valid.
     */
    private ParagraphPane[] nodes;
    private int nodeCount;
    /**
     * Marks each raw index at which computeSpan started a node; countVisited counts these marks to
     * map raw indices onto slots.
     */
    private boolean[] visited;
    private int columnCount;
    /**
     * Current size per slot; only the first columnCount entries are used.
     */
    private int[] sizes;
    /**
     * Per-slot thresholds rebuilt by growMinimums; adjustNode grows slots up to them, and shrinks
     * slots down to them before it touches minSizes.
     */
    private int[] limits;
    /**
     * Lower bound per slot set by layout; adjustNode never lets a node's slot sum fall below it.
     */
    private int[] minSizes;
    
    
    /**
     * Starts with room for 16 nodes and 16 raw indices; both arrays grow on demand, while the size
     * arrays are allocated in layout.
     */
    BoxLayoutSolver(ParagraphPane root) {
        this.nodes = new ParagraphPane[16];
        this.nodeCount = 0;
        this.visited = new boolean[16];
        this.root = root;
    }
    
    /**
     * Runs node collection, spans, slot assignment, shared state, minimums and then sizes in that
     * order, each step reading what the earlier ones stored on the nodes; q is only forwarded to
     * computeHeight.
     */
    final void layout(boolean q) {
        this.nodeCount = 0;
        
        // The root gets 0 in both nesting counters, so its anchorX is 0.
        registerNode(root, 0, 0);
        
        // Must be cleared before computeSpan, which only sets entries; marks left from an earlier
        // layout would inflate the slot count.
        Arrays.fill(visited, false);
        
        // Counts the raw indices under the root's span that start a node. Example: a root whose
        // table holds two rows of span 1 has span 2 with indices 0 and 1 marked, so columnCount is
        // 2; a root with only a child of multiplicity 3 has span 3 but only index 0 marked, so
        // columnCount is 1.
        columnCount = countVisited(0, computeSpan(root, 0));
        
        // The root covers all slots; assignCells then splits them among nested rows.
        assignCells(root, columnCount, 0, 0);
        
        // share one style state per column among all rows
        FlexContainer ctrl;
        ParagraphPane node;
        PropertyNode st, st2;
        BoxLayoutSolver self=this;
        
        // Every node's model gets the section of the root's container as its handler.
        AreaGroup handler=root.container.getSection();
        // Indexed by insertIndex. This pass runs before the sort, so in registration order the
        // first node met at a slot decides that slot's state and later nodes there are switched to
        // it.
        PropertyNode[] state = new PropertyNode[self.columnCount];
        for (int i = 0; i<self.nodeCount; i++) {
            node = self.nodes[i];
            ctrl = node.getModel();
            ctrl.setHandler(handler);
            
            st = state[node.insertIndex];
            if (st != null) {
                // apply the state already chosen for this column
                if (ctrl.getState() != st) {
                    ctrl.setState(st);
                    // Only nodes whose state actually changed are updated and revalidated.
                    node.updateState();
                    node.revalidate();
                }
            }
            else {
                // state computed from the current row
                st2 = ctrl.getState();
                // resetState's result becomes the slot's state and is compared by reference with
                // the previous state to decide on an update.
                state[node.insertIndex] = st = ctrl.resetState();
                if (st != st2) {
                    node.updateState();
                    node.revalidate();
                }
            }
        }
        
        // Sorts by depth descending, then insertIndex descending; the loops below walk backwards,
        // so single-slot nodes set sizes before wider nodes add only what is still missing.
        Arrays.sort(nodes, 0, nodeCount, this);
        
        // All three arrays are reallocated together, keeping them the same length; old contents
        // are dropped, as each array is refilled before it is read.
        if ((sizes == null) || (sizes.length <= columnCount)) {
            // adjust amount of allocated memory
            int amount = MathUtil.capacityFor(columnCount, 16);
            sizes = new int[amount];
            limits = new int[amount];
            minSizes = new int[amount];
        }
        
        // determine lower limit for all columns
        
        Arrays.fill(minSizes, 0, columnCount, 0);
        
        int required;
        int index;
        int span;
        for (int i=nodeCount; --i >= 0;) {
            node = nodes[i];
            index = node.insertIndex;
            span = node.depth;
            // Integer division spreads one bound over the span. Example: span 1 and anchorX 0 give
            // 24; span 2 and anchorX 28 give (24 - 12 + 28) / 2 = 20 for each of the two slots.
            required = (24 + (span - 1) * -12 + node.anchorX) / span;
            // Each slot keeps the largest bound that any covering node asks for.
            for (int k=span; --k >= 0;) {
                if (minSizes[index + k] < required)
                    minSizes[index + k] = required;
            }
        }
        
        distribute(q);
    }
    
    /**
     * Appends node and, recursively, every ParagraphPane row in the tables held by its fixed
     * children, in pre-order. i counts the nesting levels at which the node is a first row and j
     * those at which it is a last row; a middle row resets both to 0.
     */
    private void registerNode(ParagraphPane node, int i, int j) {
        node.dropHelper = this;
        // Example: the root gets 0; the only row of a root table is both first and last, so (1 +
        // 1) * 14 = 28; the first of several rows gets 14, a middle row 0.
        node.anchorX = (i + j) * 14;

        if (nodes.length <= nodeCount) {
            nodes = MathUtil.resize(
                    nodes, MathUtil.capacityFor(nodeCount, 16));
        }

        nodes[nodeCount++] = node;

        ControlView ctrl;

        int csize = node.getChildCount();

        for (int k=0; k<csize; k++ ){
            ctrl = node.getChild(k);

            // Fixed children are cast to AreaScrollView and searched for rows; other children are
            // skipped here.
            if (!ctrl.isFixed())
                continue;

            AreaRowPanel table =
                    ((AreaScrollView) ctrl).getContent();

            int count = table.getRowCount();

            AbstractRow r;

            for (int m = 0; m<count; m++ ) {
                // Rows that are not ParagraphPane stay out of the model.
                if ( (r = table.getRowAt(m)) instanceof ParagraphPane ) {
                    registerNode((ParagraphPane) r,
                        m == 0 ? i + 1 : 0,
                        m + 1 == count ? j + 1 : 0);
                }
            }
        }
    }
    
    /**
     * Returns how many raw indices node covers starting at ix, marks ix in visited and caches the
     * result in node.spacing for assignCells. A fixed child's rows are laid out one after another
     * from ix, and a plain child covers its element's multiplicity; the largest of these wins,
     * with 1 as the floor.
     */
    private int computeSpan(ParagraphPane node, int ix) {
        // find depth of connected tables
        int deepest = 1;
        // Grows visited so that index ix exists.
        if (visited.length <= ix)
            visited = MathUtil.resize(visited,
                            MathUtil.capacityFor(ix, 16));
        
        visited[ix] = true;
        int csize = node.getChildCount();
        ControlView ctrl;
        for ( int k=0; k<csize; k++ ){            
            ctrl = node.getChild(k);
            if ( ctrl.isFixed() ) {
                // process connected columns
                int j = ix;
                AreaRowPanel table = ((AreaScrollView) ctrl).getContent();
                int count = table.getRowCount();

                AbstractRow r;
                for (int m = 0; m<count; m++ ) {
                    if ( (r = table.getRowAt(m)) instanceof ParagraphPane ) {
                        // j moves on by each row's span, so the rows of one table occupy
                        // consecutive raw indices.
                        j += computeSpan((ParagraphPane) r, j);
                    }
                }
                
                int d = j - ix;
                if ( deepest < d )
                    deepest = d;
            }
            else {
                int dep = ctrl.getElement().getMultiplicity();
                
                if ( deepest < dep )
                    deepest = dep;
            }
        }
        
        // save depth of node for anchor index calculations
        node.spacing = deepest;
        
        return deepest;  
    }
    
    /**
     * Sets node's first slot and slot count, then hands consecutive slots to the rows of each
     * fixed child; anchorY follows the same position in raw indices so that countVisited can turn
     * a row's raw span into a slot count.
     */
    private void assignCells(ParagraphPane node, int depth, int anchorX, int anchorY) {
        node.depth = depth;
        node.insertIndex = anchorX;
        
        int csize = node.getChildCount();
        ControlView ctrl;
        for ( int k=0; k<csize; k++ ){
            ctrl = node.getChild(k);
            if ( ctrl.isFixed() ) {
                int j = anchorX, k2=anchorY;
                AreaRowPanel table = 
                        ((AreaScrollView) ctrl).getContent();
                
                int count = table.getRowCount();
                
                AbstractRow r;
                ParagraphPane sub;
                
                for (int m = 0; m<count; m++ ) {
                    if ( (r = table.getRowAt(m)) instanceof ParagraphPane ) {
                        sub = (ParagraphPane) r;
                        
                        int span = sub.spacing;
                        
                        // Rows other than the last get as many slots as they have marked raw
                        // indices; the last row takes everything up to the end of the parent's
                        // slots. Example: two rows of span 1 under a root of depth 2 get slot 0
                        // with depth 1, then (0 + 2) - 1 = 1 slot starting at slot 1.
                        int n = m + 1 < count ?
                            // column width excluding 'overflow' columns
                            countVisited(k2, span) :
                            // add overflow to last sub cell in the column
                            (anchorX + depth) - j ;
                        
                        assignCells(sub, n, j, k2);
                        j += n;
                        // k2 moves by the raw span while j moves by the slot count.
                        k2 += span;
                    }
                }
            }
        }
    }
    
    /**
     * Counts the marked entries of visited from start to start + count - 1.
     */
    private int countVisited(int start, int count) {
        int c = 0;
        for (int i = count; --i >=0; ) {
            if (visited[start + i])
                c++;
        }
        return c;
    }
    
    /**
     * Calls refresh on every registered node whose first slot is insertIndex.
     */
    final void updateRow(int insertIndex) {
        ParagraphPane node;
        for (int i = nodeCount; -- i >= 0; ) {
            node = nodes[i];
            if (node.insertIndex == insertIndex)
                node.refresh();
        }        
    }
    
    /**
     * Rebuilds limits from minSizes exactly as distribute builds sizes, except that computeHeight
     * is always asked with true.
     */
    private void growMinimums() {
        for (int k=columnCount; --k >= 0; ) {
            limits[k] = minSizes[k];
        }
        
        int n;
        ParagraphPane node;
        ControlView ctrl;
        int col, span;
        for (int i=nodeCount; --i >= 0; ) {
            node = nodes[i];
            col = node.insertIndex;
            span = node.depth;            
            // Same node total as in distribute and applySizes: the slot sum plus 13 per extra
            // slot, minus anchorX.
            n = (span - 1) * 13 - node.anchorX;
            
            for (int k=span; --k >= 0; ) {
                n += limits[col + k];
            }
            
            int max = 0;
            for (int k=node.getChildCount(); --k >= 0; ) {
                ctrl = node.getChild(k);
                if (!ctrl.isFixed()) {
                    int sz = ctrl.computeHeight(true);
                    if (max < sz)
                        max = sz;
                }
            }
            if (max > n) {
                limits[col + span - 1] += max - n;
            }
        }
        
    }
    
    /**
     * Resets sizes to minSizes, then, from the narrowest nodes on, adds any shortfall between a
     * node's tallest non-fixed child and its total to the node's last slot; returns applySizes'
     * result.
     */
    final boolean distribute(boolean q) {
        for (int k=columnCount; --k >= 0; ) {
            sizes[k] = minSizes[k];
        }
        
        int n;
        ParagraphPane node;
        ControlView ctrl;
        int col, span;
        for (int i=nodeCount; --i >= 0; ) {
            node = nodes[i];
            col = node.insertIndex;
            span = node.depth;            
            // Example: span 2 over slots of 24 and 24 with anchorX 28 gives 13 - 28 + 48 = 33; a
            // child of height 50 then adds 17 to the second slot, which becomes 41.
            n = (span - 1) * 13 - node.anchorX;
            
            for (int k=span; --k >= 0; ) {
                n += sizes[col + k];
            }
            
            int max = 0;
            for (int k=node.getChildCount(); --k >= 0; ) {
                ctrl = node.getChild(k);
                if (!ctrl.isFixed()) {
                    // Fixed children are skipped; their rows are registered nodes and get sizes of
                    // their own.
                    int sz = ctrl.computeHeight(q);
                    if (max < sz)
                        max = sz;
                }
            }
            if (max > n) {
                sizes[col + span - 1] += max - n;
            }
        }
        
        return applySizes();
    }
    
    /**
     * Recomputes each node's total from sizes and, where it differs from the value cached in
     * node.anchorY, stores it, passes it to every child's updateHeight and revalidates the node;
     * returns true if at least one node changed.
     */
    private boolean applySizes() {
        boolean changed = false;
        
        int n;
        ParagraphPane node;
        ControlView ctrl;
        for (int i=nodeCount; --i >= 0; ) {
            node = nodes[i];
            int col = node.insertIndex;
            int span = node.depth;            
            n = (span - 1) * 13 - node.anchorX;
            
            for (int k=span; --k >= 0; ) {
                n += sizes[col + k];
            }
            
            if (node.anchorY != n) {
                node.anchorY = n;
                for (int k=node.getChildCount(); --k >= 0; ) {
                    ctrl = node.getChild(k);
                    ctrl.updateHeight(n);
                }
                node.revalidate();
                changed = true;
            }
        }
        
        return changed;
    }
    
    /**
     * Resizes node's slots so its total becomes n, measured against freshly grown limits, then
     * applies all totals and returns whether any changed.
     */
    final boolean relayoutNode(ParagraphPane node, int n) {
        growMinimums();
        adjustNode(node, n);
        return applySizes();
    }

    /**
     * Turns n into a slot sum by removing node's offset and clamps it to the sum of minSizes.
     * Growing fills slots left to right up to their limits and puts any rest on the last slot;
     * shrinking works right to left, first down to the limits and then down to minSizes.
     */
    private void adjustNode(ParagraphPane node, int n) {
        int col = node.insertIndex;
        int span = node.depth;
        int insert = 0;
        int cursize = 0;
        // Inverse of the node total formula, so n can now be compared with plain slot sums.
        n -= (span - 1) * 13 - node.anchorX;
        for (int k=span; --k >= 0;){
            insert += minSizes[col + k];
            cursize += sizes[col + k];
        }
        if (n < insert) {
            // never go below the minimum sizes
            n = insert;
        }
        if (n == cursize) {
            // nothing to change
            return;
        }
        
        if (n > cursize) {
            int delta = n - cursize;
            
            // increase the columns up to their limits, from left to right
            
            for (int k=0; k<span; k++) {
                // Example: sizes 30 and 30, limits 40 and 35, target 80: delta 20 fills slot 0 to
                // 40 with 10 left, slot 1 to 35 with 5 left, and the last 5 goes to slot 1, which
                // ends at 40.
                cursize = sizes[col+k];
                int max = limits[col + k];
                
                // columns already at their limit are skipped
                if (cursize < max){
                    int m = cursize + delta;
                    if (m <= max) {
                        sizes[col + k] = m;
                        delta = 0;
                        break;
                    }
                    sizes[col + k] = max;
                    delta = m - max;
                }
            }
            
            // the rest goes to the last column
            if (delta > 0)
                sizes[col + span - 1] += delta;
        }
        else {
            int delta = cursize - n;
            
            // decrease the columns down to their limits, from right to left
            
            for (int k=span; --k >= 0;) {
                // cursize is the slot after taking the whole remaining delta; if that undershoots
                // the limit, the slot stops at the limit and the remainder carries to the slot on
                // its left.
                cursize = sizes[col + k] - delta;
                int min = limits[col + k];
                
                // columns already at or below their limit are skipped
                if (cursize + delta <= min)
                    continue;
                
                if (cursize >= min) {
                    sizes[col + k] = cursize;
                    delta = 0;
                    break;
                }
                sizes[col + k] = min;
                delta = min - cursize;
            }
            
            // then further down to the minimum sizes
            if (delta > 0) {
                // This pass has no skip, so a slot already at its minimum just passes the
                // remainder on.
                for (int k = span; -- k >= 0; ) {
                    cursize = sizes[col + k] - delta;
                    int min = minSizes[col + k];

                    if (cursize >= min) {
                        sizes[col + k] = cursize;
                        delta = 0;
                        break;
                    }
                    sizes[col + k] = min;
                    delta = min - cursize;
                }
                    
            }
        }
    }
    
    /**
     * Like relayoutNode, but adjusts every row under rp and then applies all totals once.
     */
    final boolean relayoutTree(AreaScrollView rp) {
        growMinimums();
        relayoutChildren(rp);
        return applySizes();
    }

    /**
     * Visits rows from last to first; within a row, nested tables are adjusted before the row
     * itself, and a row whose non-fixed children report no positive height is left alone.
     */
    private void relayoutChildren(AreaScrollView rp) {
        AreaRowPanel table = rp.getContent();
        
        ControlView ctrl;
        
        int count = table.getRowCount();
        
        for (int i=count; --i >= 0; ) {
            ParagraphPane row = (ParagraphPane) table.getRowAt(i);
            int n = 0;
            for (int k=row.getChildCount(); -- k >= 0; ) {
                ctrl = row.getChild(k);
                if (ctrl.isFixed()) {
                    relayoutChildren((AreaScrollView) ctrl);
                }
                else {
                    int h = ctrl.computeHeight(true);
                    if (n < h)
                        n = h;
                }
            }
            
            // adjust each branch in the row separately
            if (n > 0)
                adjustNode(row, n);
    
        }        
    }
    
    /**
     * Sums the node's slots plus 13 per extra slot, doubles that, adds 13 for each end that
     * borders another slot, and halves the value after converting it with the MeasureUnit of the
     * node's context; the doubling keeps the added halves exact in integers. Example: depth 1 at
     * slot 0 of 2 with size 30 gives 60 + 13 = 73, which stands for 36.5.
     */
    final float getNodeSize(ParagraphPane node) {
        int col = node.insertIndex;
        int n = 0;
        for (int k = node.depth; --k >= 0; ) {
            n +=  sizes[col + k];
        }
        n = (node.depth - 1) * 13 + n;
        n = n << 1;
        if (col > 0)
            n += 13;
        if ((col + node.depth) < columnCount)
            n += 13;
        MeasureUnit mu = node.getContext().getMeasureUnit();
        return mu.roundToUnit(mu.pixelsToUnitRounded(n) / 2f);
    }
    
    final boolean isRootNode(ParagraphPane node) {
        return this.root == node ? true : false ;
    }
    
    public final int getNodeCount() {
        return nodeCount;
    }

    /**
     * Both arguments are cast, so only ParagraphPane nodes can be sorted with it.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        ParagraphPane pp1 = (ParagraphPane) o1;
        ParagraphPane pp2 = (ParagraphPane) o2;
        int difference;
        if ( (difference = pp2.depth - pp1.depth) != 0 ) {
            return difference;
        }
        return pp2.insertIndex - pp1.insertIndex;
    }
}
