package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.property.ValueAccessor;

/**
 * A node of the render tree that the generator builds while it runs a template: it is bound to
 * one template element (whose properties it reads), attached to the generator context under a
 * parent node, and writes through the canvas of the output. Nodes are pooled by the output
 * format: attach takes one into use, release hands it back.
 */
public abstract class BaseRenderNode extends ValueAccessor {

    /**
     * The output format that created this node and pools it.
     */
    protected final AbstractOutputFormat context;

    /**
     * The generator context this node is attached to, or null while pooled.
     */
    protected GeneratorContext state;

    /**
     * The node this one was attached under.
     */
    protected BaseRenderNode parent;

    /**
     * The generator running the template.
     */
    protected AbstractGenerator processor;

    /**
     * The image writer of the running generator, which the node's output goes through.
     */
    protected ImageWriter canvas;

    /**
     * The template element this node renders.
     */
    protected TemplateElement node;

    /**
     * Set while a node evaluates without running its children.
     */
    boolean fresh = false;

    /**
     * Cleared once the node's output has been taken over by another node.
     */
    boolean active = true;

    /**
     * Set when the node's output belongs to a group (QueryScope, ScopeWrapper); read through
     * GeneratorContext.isFlagged.
     */
    boolean flagged = false;

    /**
     * The width available to the node's content; a node starts with its parent's width.
     */
    float width;

    /**
     * Set on a renderer that writes values as plain text (a stock section evaluated for its text).
     */
    boolean plainOutput = false;

    /**
     * Whether this node may emit doc-links; starts with the output format's setting.
     */
    boolean linksEnabled;

    protected BaseRenderNode(AbstractOutputFormat context) {
        this.context = context;
    }

    /**
     * Takes the node into use in the given context under the given parent.
     */
    protected void attach(GeneratorContext state, BaseRenderNode parent) {
        this.state = state;
        this.parent = parent;
        this.processor = state.output;
        this.canvas = state.output.imageWriter;
        this.fresh = false;
        this.active = true;
        this.flagged = false;
        this.width = (parent != null) ? parent.width : 0f;
        this.plainOutput = false;
        this.linksEnabled = context.linksEnabled;
    }

    /**
     * Hands the node back: the subclass returns it to its pool in returnToPool.
     */
    public final void release() {
        returnToPool();
        this.state = null;
        this.parent = null;
        this.node = null;
        this.source = null;
    }

    /**
     * Returns this node to the pool of its output format.
     */
    protected abstract void returnToPool();

    /**
     * The kind of the template elements this node renders (the template element's getSubtypeId).
     */
    public abstract int getKind();

    /**
     * Binds the node to the template element whose properties it reads.
     */
    public final void setElement(TemplateElement element) {
        this.node = element;
        this.source = element;
    }

    final void bindNode(TemplateElement element) {
        setElement(element);
    }

    final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Clears what the node keeps between two runs; nothing by default.
     */
    void reset() {}

    public void onStart() throws GeneratorException {}

    public void onFinish() throws GeneratorException {}

    /**
     * The generator context the node renders in.
     */
    public final GeneratorContext getState() {
        return state;
    }

    public final BaseRenderNode createNode(int type) {
        return state.newContextForType(type, this);
    }

    public final MeasureUnit getMetrics() {
        return processor.unit;
    }

    public final boolean needsOpenBlock() {
        return active;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * The width available to the node's content.
     */
    public final float getContentWidth() {
        return width;
    }

    // ----------------------------------------------------------------
    // Running one template element in this node
    // ----------------------------------------------------------------

    /**
     * Tests the template element for the element in this node (mode 0): true when it would give
     * output. Nothing is written.
     */
    boolean prepare(TemplateElement element, GenElement content) throws GeneratorException {
        setElement(element);
        state.beginUndoScope();
        state.setState(this);
        boolean result = ((Resolver)element).getCondition().test(state, content);
        state.endUndoScope();
        return result;
    }

    /**
     * Runs the template element for the element in this node in the scanning pass (mode 1): true
     * when it gave output; onFinish tells the element that nothing before it did.
     */
    boolean render(TemplateElement element, GenElement content, boolean onFinish)
            throws GeneratorException {
        setElement(element);
        state.beginUndoScope();
        state.setState(this);
        boolean result = ((Resolver)element).getCondition().test(state, content, onFinish);
        state.endUndoScope();
        return result;
    }

    /**
     * Runs the template element for the element with this node as the current one, and returns
     * the output flags (mode 2).
     */
    int render(TemplateElement element, GenElement content) throws GeneratorException {
        setElement(element);
        state.beginUndoScope();
        state.setState(this);
        int flags = ((Resolver)element).getCondition().evaluateNode(state, content);
        state.endUndoScope();
        return flags;
    }

    /**
     * Whether a section of the given kind opens a render node of its own kind under this node
     * (BaseCondition.createCursor); otherwise it runs in this node. None by default.
     */
    boolean accepts(int kind) {
        return false;
    }

    // ----------------------------------------------------------------
    // Running the children of a group: a test (mode 0), the scanning pass (mode 1) and the
    // generating pass (mode 2)
    // ----------------------------------------------------------------

    /**
     * Tests the children of the group whose condition selects an element: true at the first one
     * that would give output.
     */
    boolean runChildren(GroupElement group) throws GeneratorException {
        return testList(group.getChildren());
    }

    /**
     * Runs the children of the group in the scanning pass; true when any of them gave output.
     */
    boolean runChildrenRetry(GroupElement group, boolean onFinish) throws GeneratorException {
        return runList(group.getChildren(), onFinish);
    }

    /**
     * Runs each child of the group whose condition selects an element and returns the output
     * flags of all of them or-ed together.
     */
    int runChildrenCounting(GroupElement group) throws GeneratorException {
        return countList(group.getChildren());
    }

    /**
     * Runs the content of the template element of the condition under this node (the condition
     * creates a node of its own kind where it needs one) and returns the output flags. Element
     * renderers wrap it in the link mode of the element.
     */
    int runChildren(BaseCondition condition) throws GeneratorException {
        return condition.evaluateInt(state);
    }

    /**
     * Tests the listed template elements with this node as the current one, true at the first
     * that would give output.
     */
    final boolean testList(List items) throws GeneratorException {
        boolean result = false;
        state.beginUndoScope();
        state.setState(this);
        for (int i = 0, n = items.size(); i < n && !result; i++) {
            BaseCondition condition = ((Resolver)items.get(i)).getCondition();
            GenElement element = condition.selectElement(state);
            result = element != null && testElement(condition, element);
        }
        state.endUndoScope();
        return result;
    }

    /**
     * Runs the listed template elements in the scanning pass with this node as the current one,
     * true when any gave output; once one did, the later ones are no longer told that nothing
     * before them did.
     */
    final boolean runList(List items, boolean onFinish) throws GeneratorException {
        boolean result = false;
        state.beginUndoScope();
        state.setState(this);
        for (int i = 0, n = items.size(); i < n; i++) {
            BaseCondition condition = ((Resolver)items.get(i)).getCondition();
            GenElement element = condition.selectElement(state);
            if (element != null && runElement(condition, element, onFinish)) {
                result = true;
                onFinish = false;
            }
        }
        state.endUndoScope();
        return result;
    }

    /**
     * Runs the listed template elements in the generating pass with this node as the current
     * one.
     */
    final int countList(List items) throws GeneratorException {
        int flags = 0;
        state.beginUndoScope();
        state.setState(this);
        for (int i = 0, n = items.size(); i < n; i++) {
            BaseCondition condition = ((Resolver)items.get(i)).getCondition();
            GenElement element = condition.selectElement(state);
            if (element != null)
                flags |= countElement(condition, element);
        }
        state.endUndoScope();
        return flags;
    }

    /**
     * Tests one template element for the element its condition selected (mode 0): an action this
     * node accepts runs in this node, any other through its condition.
     */
    boolean testElement(BaseCondition condition, GenElement element) throws GeneratorException {
        return (condition instanceof AbstractQueryNode && acceptsAction((AbstractQueryNode)condition))
                ? executeAction((AbstractQueryNode)condition, element)
                : condition.test(state, element);
    }

    /**
     * Runs one template element in the scanning pass (mode 1).
     */
    boolean runElement(BaseCondition condition, GenElement element, boolean onFinish)
            throws GeneratorException {
        return (condition instanceof AbstractQueryNode && acceptsAction((AbstractQueryNode)condition))
                ? executeActionWithFlag((AbstractQueryNode)condition, element, onFinish)
                : condition.test(state, element, onFinish);
    }

    /**
     * Runs one template element in the generating pass (mode 2) and returns its output flags.
     */
    int countElement(BaseCondition condition, GenElement element) throws GeneratorException {
        return (condition instanceof AbstractQueryNode && acceptsAction((AbstractQueryNode)condition))
                ? executeActionCounting((AbstractQueryNode)condition, element)
                : condition.evaluateNode(state, element);
    }

    /**
     * Runs what is still pending when the node ends; nothing by default.
     */
    boolean flushPending(boolean onFinish) throws GeneratorException {
        return false;
    }

    // ----------------------------------------------------------------
    // Actions (query nodes) and content ranges
    // ----------------------------------------------------------------

    /**
     * Whether this node runs the given action itself; only actions of kind 16 by default.
     */
    boolean acceptsAction(AbstractQueryNode query) {
        return query.targetKind() == 16;
    }

    /**
     * Tests the action with this node as the current one (mode 0).
     */
    boolean executeAction(AbstractQueryNode query, GenElement content) throws GeneratorException {
        state.beginUndoScope();
        state.setState(this);
        boolean result = query.test(state, content);
        state.endUndoScope();
        return result;
    }

    boolean executeActionWithFlag(AbstractQueryNode query, GenElement content, boolean nomore)
            throws GeneratorException {
        state.beginUndoScope();
        state.setState(this);
        boolean result = query.test(state, content, nomore);
        state.endUndoScope();
        return result;
    }

    int executeActionCounting(AbstractQueryNode query, GenElement content)
            throws GeneratorException {
        state.beginUndoScope();
        state.setState(this);
        source = query.node;
        int flags = query.evaluateNode(state, content);
        state.endUndoScope();
        return flags;
    }

    boolean executeContent(ChildRange range) throws GeneratorException {
        return testList(range.getChildren());
    }

    boolean executeContentRetry(ChildRange range, boolean onFinish) throws GeneratorException {
        return runList(range.getChildren(), onFinish);
    }

    int countContent(ChildRange range) throws GeneratorException {
        return countList(range.getChildren());
    }
}
