package xyz.sellevia.rtf;

import xyz.sellevia.generator.AbstractBlockGenerator;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.GeneratorContext;

/**
 * List: opens a list frame in the current block; the first paragraph of each item carries the
 * list's marker.
 */
public final class ParagraphElement extends AbstractBlockGenerator {

    private RtfWriter writer;

    public ParagraphElement(RtfGenerator generator) {
        super(generator);
    }

    @Override
    protected final void attach(GeneratorContext context, BaseRenderNode parent) {
        super.attach(context, parent);
        writer = (RtfWriter)canvas;
    }

    @Override
    public final void beginGroup() {
        writer.blockContext.pushFrame(state, this);
    }

    /**
     * Starts an item: its top margin becomes leading space, and the next paragraph gets the
     * marker.
     */
    @Override
    public final void resetGroup() {
        BlockContext block = writer.blockContext;
        block.raisePending((int)getFloat(157286401), false);
        block.requestSpacer();
    }

    @Override
    public final void closeGroup() {
        writer.blockContext.raisePending((int)getFloat(157286402), true);
    }

    @Override
    public final void endGroup() {
        writer.blockContext.popFrame();
    }
}
