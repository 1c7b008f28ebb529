/*
 * Builds the RTF keyword text for one border side: the style tag, \brdrw width, \brdrcf color and
 * \brsp spacing. totalWidth tracks the space the border takes. setStyle and setBorder first reset
 * the side and then fill it, so one object can be reused. measureWidth computes the same line
 * width from properties without building text. Property ids are formed by OR-ing 1 (style), 2
 * (width index) or 3 (color) into an id base.
 */
package xyz.sellevia.rtf;

import java.awt.Color;

import xyz.sellevia.util.property.TypedReader;

final class RtfBorderSide {
    /**
     * This shared instance is overwritten by every setStyle call, so its text must be read before
     * the next call.
     */
    static RtfBorderSide DEFAULT = new RtfBorderSide();

    private StringBuffer buffer = new StringBuffer();
    private int style;
    private int totalWidth;

    int lineWidth;

    final void copyFrom(RtfBorderSide border) {
        buffer.setLength(0);
        buffer.append(border.buffer);
        this.style = border.style;
        totalWidth = border.totalWidth;
        lineWidth = border.lineWidth;
    }

    final void setStyle(RtfWriter r, TypedReader prop, int idBase) {
        reset();

        // Unlike setBorder, this adds no padding or spacing.
        this.style = prop.getInt(idBase | 1);
        this.appendBorder(r, prop, idBase);
    }

    final void setBorder(RtfWriter r, TypedReader prop,
            int idBase, int padding, Color defaultColor) {

        reset();

        style = prop.getInt(idBase | 1);

        // no border style but padding and a color: use a thin line
        if (style == 0 &&
            padding > 0 &&
            defaultColor != null) {

            style = 1;
            buffer.append(RtfTables.BORDER_STYLE_TAGS[style]);
            lineWidth = RtfTables.BORDER_WIDTHS[0];

            buffer.append("\\brdrw").append(String.valueOf(lineWidth));
            totalWidth += lineWidth;
            padding -= lineWidth;

            buffer.append("\\brdrcf").append(r.colorReference(defaultColor));

        } else {
            this.appendBorder(r, prop, idBase);
        }

        // remaining padding becomes border spacing
        if (padding > 0) {

            // Spacing is capped at 620. Padding of 900 writes \brsp620 and adds 620 to totalWidth.
            if (padding > 620) {
                padding = 620;
            }

            buffer.append("\\brsp").append(String.valueOf(padding));
            totalWidth += padding;
        }
    }

    private void appendBorder(RtfWriter r, TypedReader prop, int idBase) {
        buffer.append(RtfTables.BORDER_STYLE_TAGS[style]);
        // Style 0 appends only its tag and leaves the width at 0, so isNone stays true unless
        // spacing is added.
        if (style != 0) {
            // border width
            int styleIndex = prop.getInt(idBase | 2);

            lineWidth = RtfTables.BORDER_WIDTHS[styleIndex];
            buffer.append("\\brdrw").append(String.valueOf(lineWidth));
            // A double line (style 2) counts three times its width. For example, 15 becomes 45.
            totalWidth += (style == 2) ? (lineWidth * 3) :
                    lineWidth;

            // border color
            Color color = prop.getColor(idBase | 3);
            buffer.append("\\brdrcf").append(r.colorReference(color));
        }
    }

    private void reset() {
        buffer.setLength(0);
        totalWidth = lineWidth = 0;
    }

    /**
     * Get RTF for border with no index: \bord, or \brdr.
     */
    public final String toString() {
        return buffer.toString();
    }

    public final boolean equals(Object o) {
        // Compares the generated text with o's toString, so a null argument throws.
        return buffer.toString().equals(o.toString());
    }

    /**
     * Whether the border takes no width.
     */
    final boolean isNone() {
        // Spacing from padding alone also makes a side not none.
        return totalWidth == 0;
    }

    final int getTotalWidth() {
        return totalWidth;
    }

    final String prependTo(String prefix) {
        return prefix + buffer.toString();
    }

    static int measureWidth(int styleIndex, TypedReader prop) {
        int lineWidth = 0;

        int lineStyle;
        if ((lineStyle = prop.getInt(styleIndex |
                1)) != 0) {

            // Follows the same width rule as appendBorder but touches no state.
            lineWidth = RtfTables.BORDER_WIDTHS[prop.getInt(styleIndex | 2)];

            // a double line takes three times the line width
            lineWidth = (lineStyle == 2) ? (lineWidth * 3) : lineWidth;
        }
        return lineWidth;
    }

    static void resetAll(RtfBorderSide[] border) {
        // A null array is ignored.
        if (border != null) {
            for (RtfBorderSide e : border) {
                e.reset();
            }
        }
    }
}
