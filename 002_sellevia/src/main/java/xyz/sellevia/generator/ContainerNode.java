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
    protected void layoutContent() {
        this.context.containerNodePool.push(this);
    }

    @Override
    public int getKind() {
        return 2;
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
    public abstract void beginBlock(boolean bold, float left, float right);

    public abstract void endBlock(boolean bold, float left, float right);
}
