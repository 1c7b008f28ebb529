package xyz.sellevia.rtf;

import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.property.ValueAccessor;

/**
 * Internal API. Abstract base for RTF-handlers.
 */

abstract
class ElementHandler
    extends ValueAccessor {

    protected RtfGenerator layoutConfig;
    protected BlockContext context;
    protected RtfWriter generator;

    /**
     * Initial value of 'keepLines', taken when the handler is started.
     */

    protected boolean keepWithNext;

    /**
     * Keep-lines flag; may be changed while the handler is active.
     */

    protected boolean keepLines;

    protected boolean keepFlag;

    /**
     * layoutConfig is copied from the writer, so the writer's config must be set before any
     * handler is created.
     */
    ElementHandler(
        RtfWriter generator) {
        this.generator = generator;
        layoutConfig = generator.config;

    }

    /**
     * Takes over control after the block has been entered.
     */

    protected void
    start(
        BlockContext blockContext) {

        context = blockContext;

        // Both keep flags start from isTopLevel(). keepWithNext keeps that value, while keepLines
        // may later be switched through setEnabled.
        keepWithNext = keepLines = blockContext.isTopLevel();
        keepFlag = false;
    }

    /**
     * Writes the handled block.
     * 
     * @return height of the spacing to insert after it, or zero
     */

    protected abstract int
    write(
        GeneratorContext ctx);

    /**
     * Hook for subclasses; does nothing by default.
     */

    protected void
    finish() {
        return;
    }

    /*
     * Sets the keep-lines flag.
     */

    protected final void
    setEnabled(
        boolean flag) {
        // Called from RtfWriter.onLayoutChanged, and only on the handler that is currently active.
        keepLines = flag;
    }
}
