/*
 * For fields of value type 4 outside a flagged context, keyAsString builds a Word field
 * instruction enclosed in ESC characters (code 27); EscapedTextWriter copies such segments
 * unescaped. Kinds 0 to 4 give PAGE, NUMPAGES, PAGEREF to a bookmark, a TOC placeholder and
 * INCLUDETEXT. Any other kind yields null, and every other case defers to
 * FormattedField.keyAsString.
 */
package xyz.sellevia.rtf;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.DefinitionRef;
import xyz.sellevia.generator.FormattedField;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.StringUtil;

/**
 * Handles Word-specific fields: page number, page count, page reference,
 * table of contents and included text.
 */

public final
class FieldWriter extends FormattedField {

    public
    FieldWriter(
        RtfDocument document) {
        super(document);

    }

    /**
     * Fields of value type 4 produce raw Word codes, so only other types count as sortable.
     */
    @Override
    public final boolean
    isSortable() {
        return (getValueType() != 4);
    }

    @Override
    public final String
    keyAsString(
        GeneratorContext ctx)
        throws GeneratorException {

        if (getValueType() == 4 && !ctx.isFlagged()) {

            StringBuffer buffer = new StringBuffer();

            /*
             * Writes MS Word specific codes, enclosed in ESC characters so
             * that they are passed through without escaping.
             */

            switch (getFieldKind()) {
                case 0: {
                    buffer.append('\u001b');
                    buffer.append("{\\field{\\*\\fldinst PAGE}{\\fldrslt}}");

                    break;
                }
                case 1: {
                    buffer.append('\u001b');
                    buffer.append("{\\field{\\*\\fldinst NUMPAGES}{\\fldrslt}}");

                    break;
                }
                case 2: {

                    /*
                     * Resolves the referenced definition.
                     */

                    RtfWriter writer = (RtfWriter)ctx.getOptions();
                    // If no hypertarget matches, nothing is appended and the method returns null.
                    DefinitionRef ref = writer.findDefinition(ctx, getItems(ctx));

                    if (ref != null) {
                        buffer.append('\u001b');

                        // The name comes from bookmarkName, the same routine renderContent uses
                        // for bookmarks, so PAGEREF finds them.
                        StringUtil.appendFormat(buffer, "{\\field{\\*\\fldinst PAGEREF %1%}{\\fldrslt}}",
                            writer.bookmarkName(ref.definition));

                    }

                    break;
                }
                case 3: {
                    buffer.append('\u001b');

                    // The text given is the field result Word shows until the field is updated.
                    StringUtil.appendFormat(buffer,
                        "{\\field{\\*\\fldinst TOC \\\\0}{\\fldrslt %1%}}",
                        "To activate TOC in MS Word, set cursor on this field and "
                        + "press F9 or press Ctrl-A, F9 (to update all fields).");

                    break;
                }
                case 4: {

                    buffer.append('\u001b');

                    String path = getTextValue(ctx);

                    String info = StringUtil.format(
                        "IncludeText [%1%]: To include the file content, "
                        + "set cursor on this field and press F9 or press "
                        + "Ctrl-A, F9 (to update all fields).",
                        path);

                    // Backslashes in the path are doubled before escaping; for example, C:\a\b
                    // becomes C:\\a\\b inside the quoted argument.
                    StringUtil.appendFormat(buffer,
                        "{\\field{\\*\\fldinst INCLUDETEXT \"%1%\"}{\\fldrslt %2%}}",
                        RtfGenerator.escapeHidden(StringUtil.replace(path, '\\', "\\\\")),
                        RtfGenerator.escapeHidden(info));

                    break;
                }
                default: {
                    break;
                }
            }

            // An empty buffer occurs for an unknown kind or an unresolved page reference.
            if (buffer.length() == 0) {
                return null;
            }

            // The closing ESC pairs with the opening one, so the whole field passes through as one
            // raw segment.
            buffer.append('\u001b');
            return buffer.toString();
        }

        return super.keyAsString(ctx);
    }
}
