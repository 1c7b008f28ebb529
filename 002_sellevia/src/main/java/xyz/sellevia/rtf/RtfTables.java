package xyz.sellevia.rtf;

/**
 * RTF control words and fixed tables, indexed by the values of the template properties.
 */
final class RtfTables {

    /** Paragraph alignment: left, center, right, justified. */
    static final String[] alignments = {
        "\\ql", "\\qc", "\\qr", "\\qj"
    };

    /** Table row alignment: left, center, right. */
    static final String[] JUSTIFICATION_TAGS = {
        "\\trql", "\\trqc", "\\trqr"
    };

    /** Paragraph border sides: left, right, top, bottom. */
    static final String[] borderPrefixes = {
        "\\brdrl", "\\brdrr", "\\brdrt", "\\brdrb"
    };

    /** Picture border sides: left, right, top, bottom. */
    static final String[] INT_BORDER_INDEX_PICT = borderPrefixes;

    /** Table row border sides: left, right, top, bottom, inner horizontal, inner vertical. */
    static final String[] INT_BORDER_INDEX_TABLE = {
        "\\trbrdrl", "\\trbrdrr", "\\trbrdrt", "\\trbrdrb", "\\trbrdrh", "\\trbrdrv"
    };

    /** Paragraph spacing: left indent, right indent, space before, space after. */
    static final String[] spacingPrefixes = {
        "\\li", "\\ri", "\\sb", "\\sa"
    };

    /** Border line styles: none, solid, double, dashed, dotted. */
    static final String[] BORDER_STYLE_TAGS = {
        "\\brdrnone", "\\brdrs", "\\brdrdb", "\\brdrdash", "\\brdrdot"
    };

    static final String[] borderStyles = BORDER_STYLE_TAGS;

    /** Border line widths in twips: thin, medium, thick. */
    static final int[] BORDER_WIDTHS = {
        10, 20, 40
    };

    /** Paper size codes: Letter, Legal, A3, A4, custom. */
    static final String[] paperSizes = {
        "1", "5", "8", "9", "0"
    };

    /** The 16 colors that every color table starts with. */
    static final int[][] DEFAULT_COLORS = {
        {0, 0, 0}, {0, 0, 255}, {0, 255, 255}, {0, 255, 0},
        {255, 0, 255}, {255, 0, 0}, {255, 255, 0}, {255, 255, 255},
        {0, 0, 128}, {0, 128, 128}, {0, 128, 0}, {128, 0, 128},
        {128, 0, 0}, {128, 128, 0}, {128, 128, 128}, {192, 192, 192}
    };

    /** Parts of font names (lower case) by font family. */
    static final String[] swissFonts = {
        "arial", "helvetica", "verdana", "tahoma", "trebuchet", "sans"
    };

    static final String[] modernFonts = {
        "courier", "mono", "consol", "lucida console"
    };

    static final String[] romanFonts = {
        "times", "georgia", "garamond", "palatino", "book antiqua", "serif"
    };

    static final String[] techFonts = {
        "symbol", "wingdings", "webdings"
    };

    private RtfTables() {
    }
}
