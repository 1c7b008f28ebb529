package xyz.sellevia.rtf;

/**
 * Text converter that passes raw RTF segments, delimited by ESC
 * characters, through without escaping.
 */

final
class EscapedTextWriter extends ImageElement {

    EscapedTextWriter(
        RtfGenerator config) {
        super(config);
        inlineMode = true;

    }

    @Override
    public final int
    renderRaw(
        String source,
        int tuneFor) {

        // Character 27 is ESC, the delimiter that FieldWriter puts around raw field codes.
        int pos = source.indexOf(27);

        if (pos < 0) {

            /*
             * No raw segments found, just escape the whole text.
             */

            String text = escapeText(source);
            return super.renderRaw(text, tuneFor);

        }

        /*
         * Escapes the text outside of the ESC-delimited segments and copies
         * the segments (with their delimiters) unchanged.
         */

        int segmentEnd, plainStart = 0;
        StringBuffer buffer = new StringBuffer();

        do {

            buffer.append(escapeText(source.substring(plainStart, pos)));
            buffer.append('\u001b');

            pos++;

            // An ESC without a closing partner is kept, and all text after it is escaped like
            // normal text.
            if ((segmentEnd = source.indexOf(27, pos)) < 0) {
                plainStart = pos;
                break;
            }

            ++segmentEnd;
            buffer.append(source.substring(pos, segmentEnd));
            plainStart = segmentEnd;
        }
        while ((pos = source.indexOf(27, plainStart)) >= 0);

        buffer.append(escapeText(source.substring(plainStart)));

        source = buffer.toString();
        return super.renderRaw(source, tuneFor);

    }
}
