package xyz.sellevia.rtf;

import xyz.sellevia.generator.GeneratorContext;

/**
 * Header and footer of an RTF section. The section properties are written once, in front of the
 * first paragraph, border block or table row of the section; a section that follows another one
 * starts with a section break.
 */
final class SectionProps {

    private RtfWriter writer;

    /** The \header group with its \headery distance, or null. */
    String header = null;

    /** The \footer group with its \footery distance, or null. */
    String footer = null;

    private boolean first;
    private boolean written = false;

    /**
     * The first section of a document.
     */
    SectionProps(RtfWriter writer) {
        this.writer = writer;
        first = true;
    }

    /**
     * A section that follows the given one; it keeps the header and footer of that section
     * unless they are replaced.
     */
    SectionProps(SectionProps previous) {
        writer = previous.writer;
        header = previous.header;
        footer = previous.footer;
        first = false;
    }

    final void
    writeSection(
        GeneratorContext ctx) {

        if (written || ctx == null) {
            return;
        }

        written = true;

        StringBuffer out = new StringBuffer();

        if (!first) {
            out.append("\\sect");
        }

        out.append("\\sectd");

        if (header != null) {
            out.append(header);
        }

        if (footer != null) {
            out.append(footer);
        }

        ctx.writeRaw(out.toString());
    }
}
