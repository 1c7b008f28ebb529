package xyz.sellevia.generator;

import xyz.sellevia.api.generator.GeneratorException;

/**
 * Render node of a block container (a section, a table cell, the document body): the output
 * format lays out the blocks its children write, with the gaps, indents and offsets the template
 * asks for. Each format supplies its own subclass through AbstractOutputFormat.createRenderer.
 */
public abstract class ContainerNode extends BaseRenderNode {

    protected ContainerNode(AbstractOutputFormat context) {
        super(context);
    }

    /**
     * Returns the node to the container-node pool of its output format.
     */
    @Override
    protected void returnToPool() {
        this.context.containerNodePool.push(this);
    }

    @Override
    public int getKind() {
        return 2;
    }

    /**
     * Tables, lists and delimited lists open a node of their own in the container.
     */
    @Override
    boolean accepts(int kind) {
        switch (kind) {
        case 4:
        case 5:
        case 6:
            return true;
        }
        return false;
    }

    /**
     * A control group of paragraph kind (3) in the container is a paragraph: its controls run in a
     * text node of their own. Control groups of other kinds (table rows, list items) belong to the
     * nodes of those kinds and give nothing here.
     */
    @Override
    boolean testElement(BaseCondition condition, GenElement element) throws GeneratorException {
        if (!(condition.node instanceof SectionRenderer) || condition.node.getSubtypeId() != 3)
            return super.testElement(condition, element);
        ElementRenderer formatter = state.newElementRenderer(this);
        boolean result = formatter.processNode((SectionRenderer)condition.node, element);
        formatter.release();
        return result;
    }

    /**
     * A paragraph that would give output (tested in mode 0) runs in the scanning pass.
     */
    @Override
    boolean runElement(BaseCondition condition, GenElement element, boolean onFinish)
            throws GeneratorException {
        if (!(condition.node instanceof SectionRenderer) || condition.node.getSubtypeId() != 3)
            return super.runElement(condition, element, onFinish);
        SectionRenderer group = (SectionRenderer)condition.node;
        ElementRenderer formatter = state.newElementRenderer(this);
        state.mode = 0;
        boolean result = formatter.processNode(group, element);
        state.mode = 1;
        if (result)
            formatter.processNodeWithFallback(group, element, onFinish);
        formatter.release();
        return result;
    }

    /**
     * A paragraph that would give output (tested in mode 0) is written in a group of the
     * container, with the control group's formatting.
     */
    @Override
    int countElement(BaseCondition condition, GenElement element) throws GeneratorException {
        if (!(condition.node instanceof SectionRenderer) || condition.node.getSubtypeId() != 3)
            return super.countElement(condition, element);
        SectionRenderer group = (SectionRenderer)condition.node;
        ElementRenderer formatter = state.newElementRenderer(this);
        int flags = 0;
        state.mode = 0;
        if (formatter.processNode(group, element)) {
            state.mode = 2;
            setElement(group);
            beginGroup();
            formatter.onStart();
            flags = formatter.processNodeFlags(group, element);
            formatter.onFinish();
            endGroup();
        }
        else
            state.mode = 2;
        formatter.release();
        return flags;
    }

    /**
     * Tells the container that a list-box section opens its group in it; nothing by default.
     */
    public void enterSection(ContainerSection section) {}

    /**
     * Opens the block of the next child.
     */
    public abstract void beginGroup();

    /**
     * Closes the block of the current child.
     */
    public abstract void endGroup();

    /**
     * Writes a horizontal rule; returns the output flags.
     */
    public abstract int renderFlow();

    /**
     * Adds a vertical gap; returns the output flags.
     */
    protected abstract int flowBy(float spacing);

    /**
     * The gap still pending before the next block.
     */
    protected abstract float getSpacing();

    protected abstract void setSpacing(float spacing);

    public abstract void setIndent(float spacing);

    public abstract void advanceBy(float spacing, boolean owned);

    public abstract void setOffset(float spacing);

    public abstract void setLimit(float spacing);

    /**
     * Opens a block with the given margins; endBlock gets the same arguments.
     */
    public abstract void beginBlock(boolean blockIndent, float left, float right);

    public abstract void endBlock(boolean blockIndent, float left, float right);
}
