package xyz.sellevia.generator;

import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.TemplateElement;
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
    }

    /**
     * Hands the node back: the subclass returns it to its pool in layoutContent.
     */
    public final void release() {
        layoutContent();
        this.state = null;
        this.parent = null;
        this.node = null;
        this.source = null;
    }

    /**
     * Returns this node to the pool of its output format.
     */
    protected abstract void layoutContent();

    /**
     * The kind of the template elements this node renders (the template element's getKind2).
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

    // ----------------------------------------------------------------
    // Running the children of a group
    // ----------------------------------------------------------------

    /**
     * Runs each child of the group whose condition selects an element; true when any of them
     * produced output.
     */
    boolean runChildren(GroupElement group) throws GeneratorException {
        return runChildrenCounting(group) != 0;
    }

    /**
     * As runChildren; onFinish tells the node that this is its last run.
     */
    boolean runChildrenRetry(GroupElement group, boolean onFinish) throws GeneratorException {
        return runChildrenCounting(group) != 0;
    }

    /**
     * Runs each child of the group whose condition selects an element and returns the output
     * flags of all of them or-ed together.
     */
    int runChildrenCounting(GroupElement group) throws GeneratorException {
        int flags = 0;
        List children = group.getChildren();
        int count = children.size();
        for (int i = 0; i < count; i++) {
            BaseCondition condition = ((Resolver)children.get(i)).getCondition();
            GenElement element = condition.selectElement(state);
            if (element != null)
                flags |= condition.evaluateNode(state, element);
        }
        return flags;
    }

    /**
     * Runs the content of the template element of the condition in a node of its kind created
     * under this one, and returns the output flags.
     */
    int runChildren(BaseCondition condition) throws GeneratorException {
        BaseRenderNode child = condition.createDefaultCursor(state, this);
        if (child == null)
            return 0;
        child.onStart();
        child.onFinish();
        child.release();
        return 1;
    }

    /**
     * Runs the listed template elements, true when any produced output.
     */
    final boolean runList(List items, boolean onFinish) throws GeneratorException {
        boolean result = false;
        for (int i = 0, n = items.size(); i < n; i++) {
            BaseCondition condition = ((Resolver)items.get(i)).getCondition();
            GenElement element = condition.selectElement(state);
            if (element != null && condition.evaluateNode(state, element) != 0)
                result = true;
        }
        return result;
    }

    /**
     * Runs the listed template elements in the counting pass.
     */
    final int countList(List items) throws GeneratorException {
        int flags = 0;
        for (int i = 0, n = items.size(); i < n; i++) {
            BaseCondition condition = ((Resolver)items.get(i)).getCondition();
            GenElement element = condition.selectElement(state);
            if (element != null)
                flags |= condition.evaluateNode(state, element);
        }
        return flags;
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

    boolean executeAction(AbstractQueryNode query, GenElement content) throws GeneratorException {
        return query.evaluateNode(state, content) != 0;
    }

    boolean executeActionWithFlag(AbstractQueryNode query, GenElement content, boolean nomore)
            throws GeneratorException {
        return query.evaluateNode(state, content) != 0;
    }

    int executeActionCounting(AbstractQueryNode query, GenElement content)
            throws GeneratorException {
        return query.evaluateNode(state, content);
    }

    boolean executeContent(ChildRange range) throws GeneratorException {
        return runList(range.getChildren(), false);
    }

    boolean executeContentRetry(ChildRange range, boolean onFinish) throws GeneratorException {
        return runList(range.getChildren(), onFinish);
    }

    int countContent(ChildRange range) throws GeneratorException {
        return countList(range.getChildren());
    }
}
