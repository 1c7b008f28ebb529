package xyz.sellevia.rtf;

import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.ContainerNode;
import xyz.sellevia.generator.GeneratorContext;

/**
 * Block container: each child block is a paragraph of the current block context, with the
 * container's margins added to the indents and its gaps turned into pending space.
 */
public final class LayoutElement extends ContainerNode {

    private RtfWriter writer;
    private ParagraphBuilder paragraph;
    private int left;
    private int right;

    public LayoutElement(RtfGenerator generator) {
        super(generator);
    }

    @Override
    protected final void attach(GeneratorContext context, BaseRenderNode parent) {
        super.attach(context, parent);
        writer = (RtfWriter)canvas;
        paragraph = null;
    }

    /**
     * Makes sure that a paragraph of this container is open for the content that follows.
     */
    final void flush() {
        BlockContext block = writer.blockContext;
        if (paragraph == null || block.builder != paragraph) {
            paragraph = block.startParagraph(state, this);
        }
    }

    @Override
    public final void beginGroup() {
        BlockContext block = writer.blockContext;
        block.raiseLeading((int)getFloat(70254595));
        left = (int)getFloat(70254593);
        right = (int)getFloat(70254594);
        block.indentLeft += left;
        block.indentRight += right;
        paragraph = null;
    }

    /**
     * Outside of table cells the paragraph is written at once; in a cell the last one stays open
     * until the cell ends, which writes it without \par.
     */
    @Override
    public final void endGroup() {
        BlockContext block = writer.blockContext;
        if (block.currentElement == null && paragraph != null && block.builder == paragraph) {
            block.writeTo(state);
        }
        block.indentLeft -= left;
        block.indentRight -= right;
        block.raisePending((int)getFloat(70254596), true);
        paragraph = null;
    }

    /**
     * A horizontal rule: a paragraph with a top border.
     */
    @Override
    public final int renderFlow() {
        BlockContext block = writer.blockContext;
        block.startBorderBlock(state, this);
        if (block.currentElement == null) {
            block.writeTo(state);
        }
        paragraph = null;
        return 1;
    }

    @Override
    protected final int flowBy(float spacing) {
        writer.blockContext.raiseLeading((int)spacing);
        return spacing > 0 ? 1 : 0;
    }

    @Override
    protected final float getSpacing() {
        return writer.blockContext.pendingLeading;
    }

    @Override
    protected final void setSpacing(float spacing) {
        writer.blockContext.pendingLeading = (int)spacing;
    }

    /**
     * RTF paragraphs have no positions: these calls become vertical space.
     */
    @Override
    public final void setIndent(float spacing) {
        writer.blockContext.raiseLeading((int)spacing);
    }

    @Override
    public final void advanceBy(float spacing, boolean owned) {
        writer.blockContext.raiseLeading((int)spacing);
    }

    @Override
    public final void setOffset(float spacing) {
        writer.blockContext.raiseLeading((int)spacing);
    }

    @Override
    public final void setLimit(float spacing) {
        writer.blockContext.raiseLeading((int)spacing);
    }

    /**
     * endBlock must get the same arguments to undo exactly what is added here; a bold block is
     * indented by one marker width.
     */
    @Override
    public final void beginBlock(boolean bold, float left, float right) {
        BlockContext block = writer.blockContext;
        block.indentLeft += (int)left + (bold ? ListDefinition.HANGING : 0);
        block.indentRight += (int)right;
    }

    @Override
    public final void endBlock(boolean bold, float left, float right) {
        BlockContext block = writer.blockContext;
        block.indentLeft -= (int)left + (bold ? ListDefinition.HANGING : 0);
        block.indentRight -= (int)right;
    }
}
