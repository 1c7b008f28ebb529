package xyz.sellevia.rtf;

import xyz.sellevia.generator.ElementRenderer;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.LinkTarget;
import xyz.sellevia.util.property.TypedReader;

/**
 * Collects one RTF paragraph: its properties in body, its content in text. write() emits
 * {\pard...text\par}; the last paragraph of a table cell (suppressParEnd) is left open without
 * \par, so the \cell that follows ends it with the paragraph's properties.
 */

class ParagraphBuilder
    extends ElementHandler {

    StringBuffer body = new StringBuffer();
    StringBuffer text = new StringBuffer();
    boolean suppressParEnd = false;

    float leftIndent;
    float rightIndent;
    float spaceBefore;
    float spaceAfter;
    private int firstIndent;
    private String marker = null;
    private int openLinks = 0;

    ParagraphBuilder(
        RtfWriter writer) {
        super(writer);
    }

    /**
     * Starts a block in the given context with its indents. Unless the caller sets the space
     * before itself, the spacing pending in the context becomes the space before.
     */

    final void
    beginBlock(
        BlockContext state,
        boolean ownSpacing) {

        start(state);
        clearBuffers();

        // Text deferred in the block (bookmarks written while no paragraph was open) opens it.
        text.append(state.takeText());
        leftIndent = state.indentLeft;
        rightIndent = state.indentRight;
        firstIndent = state.indentFirst;
        spaceAfter = 0;
        spaceBefore = ownSpacing ? 0 : state.consumePending(0);
    }

    /**
     * A paragraph with the properties of srcProps (none when null); the first paragraph of a list
     * item gets the list's marker.
     */

    final void
    startFormattedBlock(
        BlockContext state,
        TypedReader srcProps,
        ListDefinition frame) {

        beginBlock(state, false);

        if (frame != null) {
            marker = frame.nextMarker();
            body.append(frame.listReference());
            firstIndent -= ListDefinition.HANGING;
        }

        if (srcProps != null) {
            generator.writeParagraphProps(body, srcProps,
                generator.computeBoxBorders(null, srcProps));
        }
    }

    /**
     * A paragraph without properties, e.g. the closing paragraph of a table cell.
     */

    final void
    startSpecialBlock(
        BlockContext state,
        CellFormat cell) {
        beginBlock(state, cell != null);
    }

    final void
    addText(
        ElementRenderer renderer,
        String s,
        int flags) {

        openGroup(renderer);

        // Text is escaped for RTF; ESC marks raw segments (field codes), copied without the marks.
        boolean raw = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == 27)
                raw = !raw && s.indexOf(27, i + 1) >= 0;
            else if (raw)
                text.append(c);
            else
                RtfGenerator.appendEscaped(text, c, false);
        }
        text.append('}');
    }

    /**
     * A line break inside the paragraph.
     */

    final void
    addElement(
        ElementRenderer renderer) {
        text.append("\\line ");
    }

    final void
    addTargets(
        ElementRenderer renderer,
        LinkTarget[] targets) {

        generator.writeHyperlinkStart(text, targets);
        ++openLinks;
    }

    final void
    closeTargets() {

        if (openLinks > 0) {
            text.append("}}");
            --openLinks;
        }
    }

    /**
     * Opens the group of an inline element (an image) in the character format of its renderer;
     * append closes it.
     */

    final void
    beginElement(
        ElementRenderer renderer) {
        openGroup(renderer);
    }

    /**
     * Opens a group with the character format of the renderer; a space ends the last control
     * word, and only then, since a space after the brace would be text.
     */

    private void
    openGroup(
        ElementRenderer renderer) {

        text.append('{');
        int mark = text.length();
        CharFormat.appendAll(text, generator, renderer);

        if (text.length() > mark) {
            text.append(' ');
        }
    }

    final void
    append(
        String raw,
        int width) {

        text.append(raw);
        text.append('}');

        // An element wider than the space between the indents may not be indented further.
        if (width > 0 && firstIndent > 0) {
            firstIndent = 0;
        }
    }

    final void
    appendRaw(
        String s) {
        text.append(s);
    }

    final void
    clearBuffers() {
        body.setLength(0);
        text.setLength(0);
        suppressParEnd = false;
        marker = null;
        openLinks = 0;
    }

    @Override
    protected int
    write(
        GeneratorContext ctx) {

        while (openLinks > 0) {
            closeTargets();
        }

        StringBuffer out = new StringBuffer();
        boolean inCell = context.currentElement != null;

        if (!suppressParEnd) {
            out.append('{');
        }

        if (marker != null) {
            out.append("{\\listtext\\pard\\plain ").append(marker).append("\\tab}");
        }

        out.append("\\pard\\plain");

        if (inCell) {
            out.append("\\intbl");

            if (context.depth > 1) {
                out.append("\\itap").append(String.valueOf(context.depth));
            }
        }

        if (keepLines) {
            out.append("\\keep");

            if (keepWithNext) {
                out.append("\\keepn");
            }
        }

        out.append(body);

        if (firstIndent != 0) {
            out.append("\\fi").append(String.valueOf(firstIndent));
        }

        appendTwips(out, "\\li", leftIndent);
        appendTwips(out, "\\ri", rightIndent);
        appendTwips(out, "\\sb", spaceBefore);
        appendTwips(out, "\\sa", spaceAfter);

        out.append(' ').append(text);

        if (!suppressParEnd) {
            out.append("\\par}");
        }

        // The space after is written with the paragraph, so the next block subtracts it.
        context.pendingTrailing = (int)spaceAfter;

        if (inCell || ctx == null) {
            context.appendText(out.toString());
        }
        else {
            ctx.writeRaw(out.toString());
        }

        finish();
        return 0;
    }

    private static void
    appendTwips(
        StringBuffer out,
        String word,
        float value) {

        if ((int)value != 0) {
            out.append(word).append(String.valueOf((int)value));
        }
    }

    /**
     * Clears the buffers and returns the builder to its pool.
     */

    @Override
    protected void
    finish() {
        clearBuffers();
        generator.paragraphPool.push(this);
    }
}
