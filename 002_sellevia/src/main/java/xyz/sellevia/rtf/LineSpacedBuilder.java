package xyz.sellevia.rtf;

/**
 * An empty paragraph of an exact height that carries vertical space, e.g. between a block and a
 * following table.
 */

final
class LineSpacedBuilder
    extends ParagraphBuilder {

    LineSpacedBuilder(
        RtfWriter writer) {
        super(writer);
    }

    /**
     * The height is in twips; a spacer in front of a table (limitFlag) is kept with it.
     */

    final void
    startSpacedBlock(
        BlockContext state,
        int height,
        boolean limitFlag) {

        beginBlock(state, true);

        if (limitFlag) {
            body.append("\\keepn");
        }

        // A minimal font keeps the line no higher than the exact line spacing asks.
        body.append("\\sl-").append(String.valueOf(height > 0 ? height : 14))
            .append("\\slmult0\\fs1");
    }

    @Override
    protected final void
    finish() {
        clearBuffers();
        generator.lineSpacedPool.push(this);
    }
}
