/*
 * Keeps the RTF writing state of one block: indents, nesting depth, deferred text, the active
 * handler, pending vertical spacing and a stack of list frames. enter binds the context to a cell
 * and makes it the writer's blockContext. From then on, each start method first runs flushPending
 * on the previous handler, then installs a pooled builder as both builder and handler. finishBlock
 * does a final flush, hands writer.blockContext back to the enclosing row's context and pushes
 * this instance into writer.blockPool. Spacing requests keep the larger value instead of adding,
 * and consumePending merges and clears them when a block needs its gap.
 */
package xyz.sellevia.rtf;

import java.util.Stack;

import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.TypedReader;

/**
 * Tracks the state of a block while writing RTF: indentation, pending
 * vertical spacing, list frames and the active element handler.
 */

final
class BlockContext {

    /**
     * Owning writer; its pools, its flushTo and its blockContext field are used here.
     */
    RtfWriter writer;
    /**
     * Row box at nesting depth 1; enter takes it from the enclosing row's context once depth
     * exceeds 1.
     */
    TableRowBox rootElement;
    /**
     * The constructor sets this to the instance itself. enter then copies the enclosing row
     * context's value, so a nested context carries that context's parentElement, not the enclosing
     * context itself.
     */
    BlockContext parentElement;

    int indentRight;
    int indentFirst;
    int indentHanging;
    int indentLeft;
    /**
     * Zero for a context that was only constructed; enter sets it to the enclosing depth plus one.
     */
    int depth;
    CellFormat currentElement;

    BlockContext(RtfWriter writer) {

        indentFirst = indentLeft = indentRight = indentHanging = 0;
        this.writer = writer;
        currentElement = null;
        rootElement = null;
        depth = 0;
        parentElement = this;

    }

    /**
     * Clears references (for recycled instances).
     */

    final void reset() {
        // Indents, depth, handler and pending values are left alone here. enter sets them again,
        // and finishBlock's flushHandler has already cleared the handler before this runs.
        textBuffer = null;
        builder = null;
        stateStack.clear();
        currentFrame = null;
    }

    /**
     * Precondition: element.getRow().context must be the context that encloses the new block.
     */
    final void
    enter(
        CellFormat element,
        int indentRight,
        int indentHanging) {

        currentElement = element;

        /*
         * Derives nesting from the context of the enclosing row.
         */

        TableRowBox rowBox = element.getRow();
        // Example: a cell whose row lives in the constructed top-level context (depth 0) gets
        // depth 1 and becomes rooted at that row; a cell one level deeper gets depth 2 and
        // inherits the row's rootElement.
        depth = rowBox.context.depth + 1;
        rootElement = (depth == 1) ? rowBox : rowBox.context.rootElement;
        parentElement = rowBox.context.parentElement;

        // First and left indents start at zero; moveBy and list frames change them later.
        indentFirst = 0;
        indentLeft = 0;
        this.indentRight = indentRight;
        this.indentHanging = indentHanging;

        /*
         * Takes over text deferred in the enclosing context.
         */

        appendText(rowBox.context.takeText());

        /*
         * Resets state variables.
         */

        consumedCount = 0;
        // All three spacing values start at zero. consumedCount is also zero, so raisePending
        // routes tail space to pendingTrailing until the first handler has been written.
        pendingLeading = pendingSpacing = pendingTrailing = 0;
        needsSpacer = false;
        // From here on, writer callbacks such as renderContent add to this context.
        writer.blockContext = this;

    }

    /**
     * Before suppressParEnd is set, a builder must be open. Without one, any active handler is
     * flushed first. If that handler asked for spacing, or a hanging indent is set, a spaced block
     * is opened; otherwise a plain paragraph is opened.
     */
    final void
    finishBlock() {

        /*
         * Flush low-level elements, e.g. text.
         */

        pendingLeading = 0;

        if (builder == null) {

            if (handler != null) {
                int lines = flushHandler(null);

                if (lines > 0 || indentHanging > 0) {
                    // inPageBreak is saved and cleared around startSpacedBlock, then restored, so
                    // the spaced block starts with the flag off.
                    boolean oldFlag = writer.inPageBreak;
                    writer.inPageBreak = false;
                    startSpacedBlock(lines, false);
                    writer.inPageBreak = oldFlag;
                    builder.appendRaw(" ");
                }
                else {
                    startPlainParagraph();
                }

            }
            else {
                startPlainParagraph();
            }
        }

        // The flag goes on whichever builder is now open, just before the flush that writes it;
        // the lines this flush returns are ignored.
        builder.suppressParEnd = true;
        flushHandler(null);

        /*
         * Returns to parent block.
         */

        writer.blockContext = currentElement.getRow().context;
        // After reset the instance sits in the pool and must not be used until enter binds it
        // again.
        reset();
        writer.blockPool.push(this);

    }

    /**
     * Writes the active handler and any spacing it asks for, but drops pending leading space
     * first.
     */
    final void
    writeTo(
        GeneratorContext ctx) {

        /*
         * Just flush the pending elements.
         */

        pendingLeading = 0;
        flushPending(ctx);

    }

    /*
     * Text appending/returning.
     */

    private StringBuffer textBuffer = null;

    /**
     * text must be non-null. Empty strings are skipped, so the buffer is only created once some
     * text arrives.
     */
    final void
    appendText(
        String text) {

        if (text.length() > 0) {

            if (textBuffer == null) {
                textBuffer = new StringBuffer();
            }

            textBuffer.append(text);

        }
    }

    /**
     * Returns and clears the deferred text, keeping the buffer object for reuse; the result is
     * StringUtil.EMPTY if nothing was ever appended.
     */
    final String
    takeText() {

        String ret;

        if (textBuffer != null) {

            ret = textBuffer.toString();
            textBuffer.setLength(0);

        }
        else {
            ret = StringUtil.EMPTY;
        }

        return ret;
    }

    /*
     * True outside of cells while the writer reports a special layout.
     */

    final boolean
    isTopLevel() {

        // True only when no cell is bound and the writer's nesting depth is above zero;
        // ElementHandler.start uses this value for its keep flags.
        if (currentElement == null && writer.hasSpecialLayout()) {
            return true;
        }

        return false;
    }

    /**
     * The single active handler; each start method flushes the old one before replacing it.
     */
    ElementHandler handler = null;

    /**
     * Lets the current handler write itself and detaches it.
     */

    private int
    flushHandler(
        GeneratorContext ctx) {

        // Returns the spacing lines reported by handler.write, or 0 when there is no handler.
        // Writing clears both handler and builder and counts one consumed block.
        int ret = 0;

        if (handler != null) {

            ret = handler.write(ctx);
            handler = null;
            builder = null;
            ++consumedCount;

        }

        /*
         * Passes accumulated text on to the current element.
         */

        if (currentElement != null) {
            // Deferred text moves into the bound cell even when no handler was active; without a
            // cell it stays buffered.
            currentElement.addText(takeText());
        }

        return ret;
    }

    /**
     * If the handler reports spacing and no page break is in progress, a spaced block of that
     * height is written at once. Example: a handler returning 3 yields a 3-line spaced block, or
     * none while inPageBreak is set.
     */
    private void
    flushPending(
        GeneratorContext ctx) {
        int lines = flushHandler(ctx);

        if (lines > 0 && !writer.inPageBreak) {
            startSpacedBlock(lines, false);
            flushHandler(ctx);
        }

        return;
    }

    /*
     * Starting of paragraph, border and spacer blocks.
     */

    ParagraphBuilder builder = null;
    private int consumedCount = 0;

    /**
     * Order matters: the previous handler is written, then the writer's footer section via
     * flushTo, and only then the new paragraph starts.
     */
    final ParagraphBuilder
    startParagraph(
        GeneratorContext ctx,
        TypedReader srcProps) {

        flushPending(ctx);
        writer.flushTo(ctx);

        // Paragraph builders are reused from the writer's paragraphPool; a null from the pool
        // means a new one is created.
        ParagraphBuilder paragraph = (ParagraphBuilder)writer.paragraphPool.pop();

        // The pool yields null when empty; a new builder is created in that case.
        if (paragraph == null) {
            paragraph = new ParagraphBuilder(writer);
        }

        builder = paragraph;
        handler = paragraph;

        // A requested spacer passes the current list frame to the paragraph once, then the request
        // is cleared.
        if (needsSpacer) {

            paragraph.startFormattedBlock(this, srcProps, currentFrame);
            needsSpacer = false;

        }
        else {
            paragraph.startFormattedBlock(this, srcProps, null);
        }

        return paragraph;
    }

    /**
     * Unlike startParagraph, this skips writer.flushTo and starts a special block for the bound
     * cell.
     */
    private ParagraphBuilder
    startPlainParagraph() {

        flushPending(null);

        ParagraphBuilder paragraph = (ParagraphBuilder)writer.paragraphPool.pop();

        if (paragraph == null) {
            paragraph = new ParagraphBuilder(writer);
        }

        builder = paragraph;
        handler = paragraph;
        paragraph.startSpecialBlock(this, currentElement);

        return paragraph;
    }

    /**
     * The trailing space is raised from an integer property of srcProps before the previous
     * handler is flushed.
     */
    final void
    startBorderBlock(
        GeneratorContext ctx,
        TypedReader srcProps) {

        raiseTrailing(srcProps.getInt(185597955));

        flushPending(ctx);
        writer.flushTo(ctx);

        // The local variable shadows the builder field, so the field must be set through this.
        RtfBorderWriter builder = (RtfBorderWriter)writer.borderPool.pop();

        if (builder == null) {
            builder = new RtfBorderWriter(writer);
        }

        this.builder = builder;
        handler = builder;

        builder.writeBorder(this, srcProps);

    }

    /**
     * Opens a paragraph without properties, then appends RTF codes that give it a 14-twip line
     * spacing and a font size of one half-point.
     */
    final void
    startSpacer(
        GeneratorContext ctx,
        int height) {

        raiseTrailing(height);
        startParagraph(ctx, null);
        builder.body.append("\\sl14\\slmult1\\fs1");

    }

    /**
     * limitFlag is true only when called from enterRowBox.
     */
    private void
    startSpacedBlock(
        int height,
        boolean limitFlag) {

        LineSpacedBuilder builder = (LineSpacedBuilder)writer.lineSpacedPool.pop();

        if (builder == null) {
            builder = new LineSpacedBuilder(writer);
        }

        this.builder = builder;
        handler = builder;

        builder.startSpacedBlock(this, height, limitFlag);

    }

    /*
     * Pending vertical spacing.
     */

    int pendingLeading = 0;
    /**
     * Every raise method keeps the maximum. For example, raiseLeading(2) then raiseLeading(5)
     * leaves 5, and a later raiseLeading(3) still leaves 5.
     */
    private int pendingSpacing = 0;
    int pendingTrailing = 0;

    final void
    raiseLeading(
        int lines) {
        if (pendingLeading < lines) {
            pendingLeading = lines;
        }
    }

    /**
     * Tail space goes to pendingTrailing while no handler has been written since enter, and to
     * pendingSpacing afterwards; other requests go to pendingLeading.
     */
    final void
    raisePending(
        int lines,
        boolean tail) {

        if (tail) {

            if (consumedCount == 0) {
                if (pendingTrailing < lines) {
                    pendingTrailing = lines;
                }
            }
            else if (pendingSpacing < lines) {
                pendingSpacing = lines;
            }

        }
        else if (pendingLeading < lines) {
            pendingLeading = lines;
        }
    }

    final void
    raiseTrailing(
        int lines) {
        if (pendingTrailing < lines) {
            pendingTrailing = lines;
        }
    }

    final void
    raiseSpacing(
        int lines) {
        if (pendingSpacing < lines) {
            pendingSpacing = lines;
        }
    }

    /**
     * Example: request 3, spacing 4, leading 6, trailing 2 gives 3→4→6, minus 2 = 4. With trailing
     * 8 the result is clamped to 0. Spacing and leading are cleared, trailing is kept.
     */
    final int
    consumePending(
        int lines) {

        /*
         * Merges the pending spacing into the request and resets it; the
         * trailing space is subtracted from the result.
         */

        if (lines < pendingSpacing) {
            lines = pendingSpacing;
        }

        pendingSpacing = 0;

        if (lines < pendingLeading) {
            lines = pendingLeading;
        }

        pendingLeading = 0;

        int ret = lines - pendingTrailing;
        return (ret > 0) ? ret : 0;
    }

    /*
     * Updates the current indentation (may be called with negative values).
     */

    final void
    moveBy(
        float dx,
        float dy) {
        // dx goes into indentFirst and dy into indentLeft. The compound assignment narrows the
        // float sums back to int.
        indentFirst += dx;
        indentLeft += dy;
    }

    /*
     * Methods for managing list frames:
     */

    private Stack stateStack = new Stack();
    /**
     * Top of stateStack, or null when no list frame is open.
     */
    private ListDefinition currentFrame = null;
    /**
     * Set by requestSpacer and cleared when startParagraph passes the current frame on.
     */
    private boolean needsSpacer = false;

    /**
     * A pending spacer is written as an empty paragraph first. The new frame then gets the stack
     * size as its index, so the first frame gets 0.
     */
    final void
    pushFrame(
        GeneratorContext ctx,
        ParagraphElement element) {

        if (this.needsSpacer) {
            startParagraph(ctx, null);
            flushHandler(ctx);
        }

        currentFrame = new ListDefinition(this, stateStack.size(), element);
        stateStack.push(currentFrame);

        FloatPadding p = currentFrame.getMargins();
        // Margins map as follows: leftValue to indentFirst, topValue to indentLeft, rightValue to
        // trailing space. popFrame subtracts the same two indents.
        indentFirst += (int)p.leftValue;
        indentLeft += (int)p.topValue;

        /*
         * Adds trailing space.
         */

        raiseTrailing((int)p.rightValue);

    }

    /**
     * Must pair with pushFrame, because currentFrame is read without a null check.
     */
    final void
    popFrame() {

        FloatPadding p = currentFrame.getMargins();
        indentFirst -= (int)p.leftValue;
        indentLeft -= (int)p.topValue;

        /*
         * Adds spacing after the list.
         */

        raiseSpacing((int)p.bottomValue);

        // After popping, the enclosing frame becomes current again, or null once the stack is
        // empty.
        stateStack.pop();

        currentFrame = stateStack.empty() ? null : (ListDefinition)stateStack.peek();

    }

    final void
    requestSpacer() {
        needsSpacer = true;
    }

    /**
     * Steps run in order: any spacer, trailing space from the row's right spacing, the previous
     * handler, the footer section, a spaced block for the trailing space, and finally the row box
     * becomes the handler.
     */
    final void
    enterRowBox(
        GeneratorContext ctx,
        TableRowBox rowBox) {

        if (needsSpacer) {
            startParagraph(ctx, null);
            flushHandler(ctx);
        }

        raiseTrailing((int)rowBox.spacing.rightValue);

        /*
         * Flushes the preceding handler; consecutive row boxes are
         * separated by leading space.
         */

        if (handler != null) {

            if (handler instanceof TableRowBox) {
                // Two row boxes in a row get at least 10 lines of leading space between them.
                raiseLeading(10);
            }

            flushPending(ctx);
        }

        writer.flushTo(ctx);

        /*
         * Writes the pending trailing space as a spacer block.
         */

        if (pendingTrailing > 0 || indentRight > 0) {
            // A right indent alone also forces this block, even with zero trailing space; the
            // trailing space is then cleared so it is written once.
            startSpacedBlock(pendingTrailing, true);
            pendingTrailing = 0;
            flushHandler(ctx);
        }

        /*
         * Activates the row box as current handler.
         */

        rowBox.start(this);
        handler = rowBox;

    }

    /**
     * Writes the rows of the table, then the space after it; spacing is added to the space
     * before the next block.
     */

    final void
    closeTable(
        GeneratorContext ctx,
        int spacing) {

        // The row handler is written first, so the spacing only affects the block that follows.
        flushPending(ctx);
        raiseSpacing(spacing);
    }

}
