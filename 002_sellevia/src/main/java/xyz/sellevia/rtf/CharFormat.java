package xyz.sellevia.rtf;

import java.awt.Color;

import xyz.sellevia.util.property.ValueStore;
import xyz.sellevia.util.MathUtil;

/**
 * Character formatting of RTF text: font, size, font styles, decorations and colors, written as
 * RTF control words.
 */

final
class CharFormat {

    RtfWriter writer;

    CharFormat(
        RtfWriter writer) {
        this.writer = writer;
    }

    /**
     * Appends the control words of the character properties that props holds itself: a property
     * without an entry writes nothing, so a style inherits it from the style it is based on.
     * Fonts and colors are written as references into the writer's font and color tables.
     */

    static void
    appendAll(
        StringBuffer out,
        RtfWriter writer,
        ValueStore props) {

        Object value;

        if (props.hasEntry(34603009)
            && (value = props.getPropertyValue(34603009)) != null
            && ((String)value).length() > 0) {
            out.append(writer.fontReference((String)value));
        }

        // The size is in points; \fs takes half-points, so 10.5 pt is written as \fs21.
        if (props.hasEntry(34668545)
            && (value = props.getPropertyValue(34668545)) != null
            && ((Number)value).floatValue() > 0.0f) {
            out.append("\\fs").append(String.valueOf(
                MathUtil.roundToInt(((Number)value).floatValue() * 2.0f)));
        }

        appendSwitch(out, props, 34734081, "\\b", "\\b0");
        appendSwitch(out, props, 34734082, "\\i", "\\i0");
        appendSwitch(out, props, 35651585, "\\ul", "\\ulnone");
        appendSwitch(out, props, 35651586, "\\strike", "\\strike0");

        // 1 is subscript and 2 superscript; any other value writes nothing.
        if (props.hasEntry(35651587)
            && (value = props.getPropertyValue(35651587)) != null) {
            switch (((Number)value).intValue()) {
                case 1:
                    out.append("\\sub");
                    break;
                case 2:
                    out.append("\\super");
                    break;
            }
        }

        if (props.hasEntry(36700161)
            && (value = props.getPropertyValue(36700161)) instanceof Color) {
            out.append("\\cf").append(writer.colorReference((Color)value));
        }

        // The background color is written only while the opaque flag is on.
        if (props.getPropertyValue(36700162) == Boolean.TRUE
            && (value = props.getPropertyValue(36700163)) instanceof Color) {
            out.append("\\chcbpat").append(writer.colorReference((Color)value));
        }
    }

    /**
     * Appends on for a property set to true and off for one set to false.
     */

    private static void
    appendSwitch(
        StringBuffer out,
        ValueStore props,
        int id,
        String on,
        String off) {

        Object value;

        if (props.hasEntry(id)
            && (value = props.getPropertyValue(id)) != null) {
            out.append(((Boolean)value).booleanValue() ? on : off);
        }
    }
}
