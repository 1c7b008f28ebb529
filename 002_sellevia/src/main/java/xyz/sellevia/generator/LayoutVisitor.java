/*
 * Drives rendering of a flex layout over a range of its segments in three passes that share the
 * element state: executeContent only measures, executeContentRetry measures and places, and
 * countContent measures, assigns column tracks and renders each container through the abstract
 * hooks. In the placing and rendering passes, the first segment that measures runs range.items
 * through the parent and leaves the range's deferred items owed as an epilogue, which a depth-10
 * footer, flushPending or onFinish later runs. Header groups at depth 9 and footer groups at depth
 * 10 are offered to the parent container as well. Instances are pooled, and returnToPool resets
 * every field before reuse.
 */
package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.ShapeNode;
import xyz.sellevia.element.TemplateElement;

/**
 * Renders flex layouts: measures their lines, assigns the column sizes
 * and renders each resulting container in turn.
 */
public abstract class LayoutVisitor extends BaseRenderNode {

    protected FlexLayout container = null;
    /**
     * The container being rendered; set to the layout's fixedPart on attach, replaced for each
     * container in countContent and cleared after it.
     */
    protected FlexContainer currentState = null;
    /**
     * Set by runChildrenCounting before delegating: 1 for a header group, 2 for a footer, 0
     * otherwise.
     */
    protected int kind = 0;
    /**
     * Set once the current range's prologue has run. While it is set, the epilogue in savedList is
     * still owed. The next trailing group, flushPending or onFinish runs it and clears the flag, so
     * it runs once.
     */
    private boolean epilogueOwed = false;
    /**
     * Set while countContent renders and cleared by runChildrenCounting after each group.
     */
    private boolean modified = false;
    /**
     * Deferred items of the latest range that produced content; the owed epilogue runs them
     * through the parent.
     */
    private List savedList = null;

    public LayoutVisitor(AbstractOutputFormat output) {
        super(output);
    }

    /**
     * Every field is cleared before the visitor goes back to the pool, so a reused instance has no
     * container and no owed epilogue.
     */
    @Override
    protected void returnToPool() {
        container = null;
        currentState = null;
        kind = 0;
        epilogueOwed = false;
        modified = false;
        savedList = null;
        context.layoutVisitorPool.push(this);
    }

    /**
     * Binds this visitor to the specified container for processing.
     */
    public void attachTo(FlexLayout container) {
        this.container = container;
        this.currentState = container.fixedPart;
        // Lays the container out against this visitor before the element is set; setWidth repeats
        // the layout whenever the width changes.
        container.layoutWithin(this);
        setElement((TemplateElement) container.getSource());
    }

    @Override
    public final void setWidth(float width) {
        super.setWidth(width);
        container.layoutWithin(this);
    }

    @Override
    public final int getKind() {
        return 4;
    }

    /**
     * The width the layout may take: the width of this node.
     */
    final float getAvailableWidth() {
        return width;
    }

    /**
     * The margins the output format adds around the layout; none by default.
     */
    protected FloatPadding margins() {
        return FloatPadding.ZERO;
    }

    @Override
    final boolean acceptsAction(AbstractQueryNode action) {
        // Accepts only actions whose target kind is 12.
        if (action.targetKind() == 12)
            return true;
        return false;
    }

    @Override
    final boolean runChildren(GroupElement group)
            throws GeneratorException {

        if (group.isHeader()) {
            // A depth-9 header goes to the parent first and reaches super only if the parent does
            // not accept it; depth-10 footers below follow the same rule, and other groups go
            // straight to super.
            boolean accepts =
                    ((group.getDepth() == 9) && ((ContainerNode) parent).runChildren(group)) ||
                    super.runChildren(group);
            return accepts;
        }
        if (group.isFooter()) {
            boolean accepts =
                    ((group.getDepth() == 10) && ((ContainerNode) parent).runChildren(group)) ||
                    super.runChildren(group);
            return accepts;
        }
        return super.runChildren(group);
    }

    @Override
    final boolean runChildrenRetry(GroupElement group, boolean flag)
            throws GeneratorException {
        
        // Local flag, separate from the field of the same name; true if any call below reports a
        // change.
        boolean modified = false;
        // Unlike runChildren, a depth-9 header goes to the parent and then to super in every case.
        if (group.isHeader() && (group.getDepth() == 9)) {
            if (((ContainerNode) parent).runChildrenRetry(group, flag))
                modified = true;
        }

        if (super.runChildrenRetry(group, flag))
            modified = true;

        /* A trailing group first flushes the pending epilogue, then it is
         * forwarded to the parent.
         */
        if (group.isFooter() && (group.getDepth() == 10)) {
            if (epilogueOwed) {
                if (savedList != null) {
                    if (((ContainerNode) parent).runList(savedList, flag))
                        modified = true;
                }
                epilogueOwed = false;
            }
            if (((ContainerNode) parent).runChildrenRetry(group, flag))
                modified = true;
            
        }
        return modified;
    }

    @Override
    final int runChildrenCounting(GroupElement group) throws GeneratorException {
        // Results of the parent and super are combined with bitwise or.
        int modified = 0;
        if (group.isHeader() && (group.getDepth() == 9)) {
            modified |= ((ContainerNode) parent).runChildrenCounting(group);
        }

        // kind is set before super runs and stays set after it returns.
        if (group.isHeader()) {
            kind = 1;
        } else if (group.isFooter()) {
            kind = 2;
        } else {
            kind = 0;
        }

        modified |= super.runChildrenCounting(group);
        if (this.modified) {
            this.modified = false;
        }

        if (group.isFooter() && (group.getDepth() == 10)) {
            // The counting path closes the block with endBlock before counting the saved epilogue,
            // matching beginBlock in countContent.
            if (epilogueOwed) {
                endBlock();
                if (savedList != null) {
                    ((ContainerNode) parent).countList(savedList);
                }
                epilogueOwed = false;
            }
            modified |= ((ContainerNode) parent).runChildrenCounting(group);
        }
        return modified;
    }

    @Override
    final boolean executeContent(ChildRange range) throws GeneratorException {

        // Returns true at the first segment in [range.start, range.end) whose element resolves and
        // that measures, leaving no undo scope open.
        FlexLine[] segments = container.segments;
        FlexLine item;
        int end = range.end;
        for (int i = range.start; i < end; i++) {
            item = segments[i];

            GenElement element;
            if ((element = item.resolveElement(state)) != null) {

                if (state.tryEnterElement(element)) {
                    if (item.measure(this)) {
                        state.endUndoScope();
                        return true;
                    }
                    state.endUndoScope();
                } else if (item.measure(this)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    final boolean executeContentRetry(ChildRange range, boolean flag)
            throws GeneratorException {

        boolean modified = false;
        FlexLine[] segments = container.segments;
        FlexLine item;
        
        int end = range.end;
        for (int i = range.start; i < end; i++) {
            item = segments[i];
            GenElement element;
            if ((element = item.resolveElement(state)) != null) {
                // pending tells whether an undo scope for the segment's element is open; it is
                // closed at the end of the iteration.
                boolean pending = state.tryEnterElement(element);
                // Mode 0 while measuring, 1 afterwards whether or not measurement succeeded.
                state.mode = 0;
                if (item.measure(this)) {
                    state.mode = 1;
                    // range.items run once, before the first placed segment; the element scope is
                    // closed first so they run outside it, and placement re-enters it below.
                    if (!epilogueOwed) {
                        if (range.items != null) {
                            if (pending) {
                                state.endUndoScope();
                                pending = false;
                            }
                            ((ContainerNode) parent).runList(range.items, flag);
                        }
                        epilogueOwed = true;
                    }

                    BaseCondition link = item.link.getCondition();
                    if(link.sorted) {

                        pending = state.enterElementIfChanged(element, pending);
                        if(link.hasTrailingFilters()) {
                            link.resolveNodes(state, false);
                        }
                        item.place(this);
                    }
                    
                    // Overwritten for each placed segment, so the owed epilogue is the deferred
                    // items of the latest range.
                    savedList = range.deferredItems;
                    
                    modified = true;
                } else {
                    state.mode = 1;
                }
                if (pending) {
                    state.endUndoScope();
                }
            }
        }
        return modified;
    }

    @Override
    final int countContent(ChildRange range) throws GeneratorException {

        // Returns 3 if any segment rendered, otherwise 0.
        int cycles = 0;
        FlexLine[] segments = this.container.segments;
        FlexLine item;
        int end = range.end;
        for (int i = range.start; i < end; i++) {
            item = segments[i];
            GenElement element = null;
            if ((element = item.resolveElement(state)) != null) {
                boolean pending = state.tryEnterElement(element);
                state.mode = 0;
                if (item.measure(this)) {
                    state.mode = 2;
                    // range.items are counted outside the segment's element scope, and the element
                    // is entered again before rendering continues.
                    if (!epilogueOwed) {
                        if (range.items != null) {
                            if (pending) {
                                state.endUndoScope();
                                ((ContainerNode) parent).countList(range.items);
                                state.tryEnterElement(element);
                            } else {
                                ((ContainerNode) parent).countList(range.items);
                            }
                        }
                        
                        FlexLayout layout = container;
                        // Before the first rendered segment, each column's usedBits is zeroed and
                        // beginBlock runs; later segments skip this while the epilogue is owed.
                        for (int j = layout.columnCount; --j >= 0; ) {
                            layout.columns[j].usedBits = 0;
                        }
                        beginBlock();
                        epilogueOwed = true;
                    }

                    if (!modified)
                        modified = true;
                    LayoutVisitor visitor = this;
                    // assignTracks sizes the columns and returns how many containers to render;
                    // obtainContainer reuses fixedPart, so each container is pushed, filled and
                    // popped before the next is obtained.
                    int blockCount = item.assignTracks(visitor);
                    for (int k = 0; k < blockCount; k++) {
                        visitor.currentState = item.obtainContainer(k);
                        visitor.pushState(visitor.currentState);
                        HyperTargetNode[] nodes = null;
                        // Trailing-filter nodes of the container's condition are rendered before
                        // its content and then marked visited.
                        if (visitor.currentState.link.getCondition().hasTrailingFilters() && (nodes = visitor.currentState.link.getCondition().collectNodes(visitor.state, false)) != null) {
                            visitor.canvas.renderElement(visitor, nodes);
                            HyperTargetNode.markVisited(nodes);
                        }
                        item.placeAt(visitor, k);
                        visitor.popState();
                        visitor.currentState = null;
                    }
                    cycles = 3;
                } else {
                    state.mode = 2;
                }

                if (pending) {
                    state.endUndoScope();
                }
            }
        }
        if (cycles != 0) {
            // savedList changes only when something was rendered, so an earlier epilogue stays in
            // place otherwise.
            savedList = range.deferredItems;
        }
        return cycles;
    }

    final void layoutLeaf(FlexCell item, GenElement genElement)
            throws GeneratorException {

        // mode stays 0 when there is no generated element or the depth has no case, which then
        // counts as incomplete below.
        int mode = 0;
        TemplateElement child = item.getElement();

        TemplateElement template = child;
        int n = template.getDepth();
        int leafKind = n;
        // The leaf kind follows the depth, except that a depth-2 type-16 shape that is not
        // complete is rendered as kind 3.
        if (n == 2) {
            int type = child.getType();
            if (type == 16) {
                if (!((ShapeNode) child).isComplete()) {
                    leafKind = 3;
                }
            }
        }
        setElement(child);
        renderLeaf(item, leafKind);
        if (genElement != null) {
            ContainerNode action = state.newSubContext(this);
            // The sub-context's width is this visitor's current position.
            action.setWidth(getPosition());
            action.onStart();
            switch (n) {
                case 2:
                    mode = action.render(template, genElement);
                    break;
                case 3:
                case 22:
                    // Depths 3 and 22 render inside their own undo scope: prepare runs in mode 0,
                    // mode 2 applies whether or not it succeeds, and the element renders only when
                    // prepare accepts it.
                    state.beginUndoScope();
                    state.setState(action);
                    final ElementRenderer renderer = state.newElementRenderer(action);
                    state.mode = 0;
                    if (renderer.prepare(template, genElement)) {
                        state.mode = 2;
                        action.setElement(template);
                        action.beginGroup();
                        renderer.onStart();
                        mode = renderer.render(template, genElement);
                        renderer.onFinish();
                        action.endGroup();
                    } else {
                        state.mode = 2;
                    }
                    renderer.reset();
                    state.endUndoScope();
                    break;
                case 4:
                case 5:
                case 6:
                    // Depths 4 to 6 render through a cursor created by the template's condition.
                    final BaseRenderNode node = ((Resolver) template).getCondition().createCursor(state, n, action);
                    node.onStart();
                    mode = node.render(template, genElement);
                    node.onFinish();
                    node.reset();
                    break;
                default:
                    break;
            }
            action.onFinish();
            action.reset();
        }
        // Both low bits of mode must be set for a complete leaf; with mode 1, 1 & 3 is 1 and
        // onLeafIncomplete runs. finishRow runs in every case.
        if ((mode & 3) != 3) {
            onLeafIncomplete();
        }
        finishRow();
    }

    @Override
    final boolean flushPending(boolean flag) throws GeneratorException {
        // Returns the parent's runList result, or false when nothing is owed or no list is saved;
        // the flag is cleared either way.
        boolean modified = false;
        if (epilogueOwed) {
            if (savedList != null) {
                modified = ((ContainerNode) parent).runList(savedList, flag);
            }
            epilogueOwed = false;
        }
        return modified;
    }

    @Override
    public final void onFinish() throws GeneratorException {
        // Counting counterpart of flushPending: closes the block with endBlock, then counts the
        // saved epilogue.
        if (epilogueOwed) {
            endBlock();
            if (savedList != null) {
                ((ContainerNode) parent).countList(savedList);
            }
            epilogueOwed = false;
        }
    }

    /**
     * Called once before the first container of a layout block is rendered.
     */
    public abstract void beginBlock();

    /**
     * Called when the layout block has been rendered.
     */
    public abstract void endBlock();

    /**
     * Pushes the state of a container before it is rendered.
     */
    public abstract void pushState(FlexContainer formatData);

    /**
     * Pops the state of the container that has been rendered.
     */
    public abstract void popState();

    /**
     * Renders the specified content.
     */
    public abstract void renderLeaf(FlexCell item, int contentKind);

    /**
     * Called after each leaf has been rendered.
     */
    public abstract void finishRow();

    /**
     * Returns the current position.
     */
    public abstract float getPosition();

    /**
     * Called when a leaf was not completely rendered.
     */
    public void onLeafIncomplete() {}

    /**
     * Called before the rows of a layout block are rendered.
     */
    public void startRows() {}
}
