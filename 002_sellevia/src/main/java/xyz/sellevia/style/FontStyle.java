/*
 * Holds the font declarations of one style (family, size, letter spacing, italic, bold, underline,
 * line-through, vertical alignment and text colour), plus optional background colour and border,
 * and writes them as CSS. A three-slot pool on StyleWriter supplies instances through obtain and
 * takes them back through recycle. readProperties sets or nulls every field from an item's child
 * providers, treating providers listed in scope as absent, and builds hash and count as it goes.
 * clearMatching and clearSameReferences then strip declarations shared with another FontStyle, by
 * value or by source provider, and recompute the hash. count covers all declarations while
 * propertyCount covers only background and border, and writing runs writeFontProperties then
 * writeBackground.
 */
package xyz.sellevia.style;

import java.awt.Color;
import java.util.List;

import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.TypedReader;
import xyz.sellevia.util.property.ValueAccessor;
import xyz.sellevia.util.property.ValueProvider;
import xyz.sellevia.util.property.ValueStore;

final class FontStyle extends DeclarationSet
{
    /**
     * The lowercased family is checked against these lists in the order monospace, sans, serif,
     * and the first list that matches adds a single generic fallback family.
     */
    private static final String
        // font names that get a generic family fallback
        MONOSPACE_FONTS[] = {"courier", "monospace"},
        SANS_FONTS[] = {"arial", "helvetica", "verdana", "sans-serif", "sansserif"},
        SERIF_FONTS[] = {"times", "serif"};

    private String fontFamily;
    private Number fontSize, letterSpacing;
    private Boolean italic, bold, underline, lineThrough;
    private Integer verticalAlign;
    private Color color, backgroundColor;
    private BorderStyle borderStyle = new BorderStyle();

    /**
     * The provider that supplied each value is kept so clearSameReferences can match declarations
     * by source identity rather than by value.
     */
    private ValueProvider
        fontFamilyRef,
        fontSizeRef,
        letterSpacingRef,
        italicRef,
        boldRef,
        underlineRef,
        lineThroughRef,
        verticalAlignRef,
        colorRef,
        backgroundColorRef;

    /**
     * Counts only the background and border declarations; count minus this is the number of font
     * declarations.
     */
    private int propertyCount;

    private FontStyle()
    {
    }

    /**
     * Pool slots are searched in order 0, 1, 2. Only hash and the two counters are reset here,
     * because readProperties overwrites every value field.
     */
    static FontStyle obtain(StyleWriter sw)
    {
        FontStyle result;

        if ((result = StyleWriter.fontStylePool[0]) != null) {
            StyleWriter.fontStylePool[0] = null;
        }
        else if ((result = StyleWriter.fontStylePool[1]) != null) {
            StyleWriter.fontStylePool[1] = null;
        }
        else if ((result = StyleWriter.fontStylePool[2]) != null) {
            StyleWriter.fontStylePool[2] = null;
        }
        else result = new FontStyle();

        result.owner = sw;
        result.hash = result.count = result.propertyCount = 0;

        return result;
    }

    /**
     * The instance goes into the first free slot; when all three are taken it is not pooled.
     */
    @Override
    final void recycle()
    {
        if (StyleWriter.fontStylePool[0] == null) {
            StyleWriter.fontStylePool[0] = this;
        }
        else if (StyleWriter.fontStylePool[1] == null) {
            StyleWriter.fontStylePool[1] = this;
        }
        else if (StyleWriter.fontStylePool[2] == null) {
            StyleWriter.fontStylePool[2] = this;
        }
        owner = null;
    }

    /**
     * The hash is built polynomially: before each property after the first it is multiplied by 31,
     * and the property's hash is added only when present, so every property keeps a fixed position
     * even when absent. This order must stay identical to updateHash so equal content yields equal
     * hashes. It starts from hash and count, which are 0 after obtain.
     */
    final void readProperties(TypedReader item, List scope, boolean bg)
    {
        int h = hash, c = count;
        ValueProvider vp;

        if ((vp = item.getChild(34603009)) != null &&
            !MathUtil.isListed(scope, vp))
        {
            fontFamily = (String)vp.getPropertyValue(34603009);
            h += fontFamily.hashCode();
            fontFamilyRef = vp;
            c++;
        }
        else {
            fontFamily = null;
            fontFamilyRef = null;
        }

        h *= 31;
        if ((vp = item.getChild(34668545)) != null &&
            !MathUtil.isListed(scope, vp))
        {
            fontSizeRef = vp;
            fontSize = (Number)vp.getPropertyValue(34668545);

            // skip zero and negative values
            if (fontSize.floatValue() > 0.0f) {
                h += fontSize.hashCode();
                c++;
            }
            else fontSize = null;
        }
        else {
            fontSizeRef = null;
            fontSize = null;
        }

        h *= 31;
        if ((vp = item.getChild(38797313)) != null &&
            !MathUtil.isListed(scope, vp))
        {
            letterSpacingRef = vp;
            letterSpacing = (Number)vp.getPropertyValue(38797313);

            //
            // Relative sizing - normalize the spacing to the base font size
            // when the sizes differ, so the spacing retains its relative
            // size. Zero and negative font sizes are skipped.
            //
            if (owner.relativeSize) {
                Number baseSize;
                float f;

                baseSize = fontSize != null ?
                    fontSize: (Number)item.getPropertyValue(34668545);

                if ((f = baseSize.floatValue()) != owner.baseFontSize &&
                    f > 0.0f)
                {
                    letterSpacing = letterSpacing.floatValue() *
                        owner.baseFontSize / f;
                }
            }

            h += letterSpacing.hashCode();
            c++;
        }
        else {
            letterSpacingRef = null;
            letterSpacing = null;
        }

        h *= 31;
        if ((vp = item.getChild(34734082)) != null &&
            !MathUtil.isListed(scope, vp))
        {
            italic = (Boolean)vp.getPropertyValue(34734082);
            h += italic.hashCode();
            italicRef = vp;
            c++;
        }
        else {
            italic = null;
            italicRef = null;
        }

        h *= 31;
        if ((vp = item.getChild(34734081)) != null &&
            !MathUtil.isListed(scope, vp))
        {
            bold = (Boolean)vp.getPropertyValue(34734081);
            h += bold.hashCode();
            boldRef = vp;
            c++;
        }
        else {
            bold = null;
            boldRef = null;
        }

        h *= 31;
        if ((vp = item.getChild(35651585)) != null &&
            !MathUtil.isListed(scope, vp))
        {
            underline = (Boolean)vp.getPropertyValue(35651585);
            h += underline.hashCode();
            underlineRef = vp;
            c++;
        }
        else {
            underline = null;
            underlineRef = null;
        }

        h *= 31;
        if ((vp = item.getChild(35651586)) != null &&
            !MathUtil.isListed(scope, vp))
        {
            lineThrough = (Boolean)vp.getPropertyValue(35651586);
            h += lineThrough.hashCode();
            lineThroughRef = vp;
            c++;
        }
        else {
            lineThrough = null;
            lineThroughRef = null;
        }

        h *= 31;
        if ((vp = item.getChild(35651587)) != null &&
            !MathUtil.isListed(scope, vp))
        {
            verticalAlign = (Integer)vp.getPropertyValue(35651587);
            h += verticalAlign.hashCode();
            verticalAlignRef = vp;
            c++;
        }
        else {
            verticalAlign = null;
            verticalAlignRef = null;
        }

        h *= 31;
        if ((vp = item.getChild(36700161)) != null &&
            !MathUtil.isListed(scope, vp))
        {
            color = ValueAccessor.getColor(vp, 36700161);
            h += color.hashCode();
            colorRef = vp;
            c++;
        }
        else {
            color = null;
            colorRef = null;
        }

        // background color and border are read only on request
        if (bg)
        {
            // Cleared first so a pooled instance does not keep an older background.
            backgroundColor = null;

            if ((vp = item.getChild(36700162)) != null)
            {
                // flag set: take the explicit background color
                if (vp.getPropertyValue(36700162) == Boolean.TRUE) {
                    if ((vp = item.getChild(36700163)) != null &&
                        !MathUtil.isListed(scope, vp))
                    {
                        backgroundColor =
                            ValueAccessor.getColor(vp, 36700163);
                    }
                }
                else {
                    // otherwise the background is transparent
                    if (!MathUtil.isListed(scope, vp)) {
                        backgroundColor = StyleWriter.TRANSPARENT;
                    }
                }
            }

            h *= 31;
            if (backgroundColor != null) {
                h += backgroundColor.hashCode();
                backgroundColorRef = vp;
                c++;
                propertyCount++;
            }
            else backgroundColorRef = null;

            // The whole border counts as a single declaration in count and propertyCount, however
            // many sides it has.
            borderStyle.loadLeftAndCopy(item, 37748736, scope);
            h *= 31;
            if (borderStyle.hasSides()) {
                h += borderStyle.hashCode();
                c++;
                propertyCount++;
            }
        }
        else {
            // Two multiplications keep the hash aligned with the case where background and border
            // positions were read.
            backgroundColor = null;
            backgroundColorRef = null;
            borderStyle.clearMask();
            h *= 31;
            h *= 31;
        }

        hash = h;
        count = c;
    }

    @Override
    final void applyTo(HtmlStyle item)
    {
        readProperties(item, null, true);
    }

    /**
     * Each declaration equal in value to fs's is removed, lowering count and, for background and
     * border, propertyCount. The border is intersected with fs's and counts as removed only when
     * nothing of it remains.
     */
    final void clearMatching(FontStyle fs)
    {
        int c = 0;

        if (fontFamily != null && fontFamily.equals(fs.fontFamily)) {
            fontFamily = null;
            c++;
        }

        if (fontSize != null && fontSize.equals(fs.fontSize)) {
            fontSize = null;
            c++;
        }

        if (letterSpacing != null && letterSpacing.equals(fs.letterSpacing)) {
            letterSpacing = null;
            c++;
        }

        if (italic != null && italic.equals(fs.italic)) {
            italic = null;
            c++;
        }

        if (bold != null && bold.equals(fs.bold)) {
            bold = null;
            c++;
        }

        if (underline != null && underline.equals(fs.underline)) {
            underline = null;
            c++;
        }

        if (lineThrough != null && lineThrough.equals(fs.lineThrough)) {
            lineThrough = null;
            c++;
        }

        if (verticalAlign != null && verticalAlign.equals(fs.verticalAlign)) {
            verticalAlign = null;
            c++;
        }

        if (color != null && color.equals(fs.color)) {
            color = null;
            c++;
        }

        if (backgroundColor != null &&
            backgroundColor.equals(fs.backgroundColor))
        {
            backgroundColor = null;
            c++;
            propertyCount--;
        }

        if (borderStyle.hasSides()) {
            borderStyle.intersectWith(fs.borderStyle);
            if (borderStyle.isEmpty()) {
                c++;
                propertyCount--;
            }
        }

        // the hash code has to reflect full content
        if (c > 0) {
            count -= c;
            // update hash
            updateHash();
        }
    }

    /**
     * Works like clearMatching, but a declaration is removed only when it came from the very same
     * provider object as fs's; the border is reduced with subtractFrom instead.
     */
    final void clearSameReferences(FontStyle fs)
    {
        int c = 0;

        if (fontFamily != null && fontFamilyRef == fs.fontFamilyRef) {
            fontFamily = null;
            c++;
        }

        if (fontSize != null && fontSizeRef == fs.fontSizeRef) {
            fontSize = null;
            c++;
        }

        if (letterSpacing != null && letterSpacingRef == fs.letterSpacingRef) {
            letterSpacing = null;
            c++;
        }

        if (italic != null && italicRef == fs.italicRef) {
            italic = null;
            c++;
        }

        if (bold != null && boldRef == fs.boldRef) {
            bold = null;
            c++;
        }

        if (underline != null && underlineRef == fs.underlineRef) {
            underline = null;
            c++;
        }

        if (lineThrough != null && lineThroughRef == fs.lineThroughRef) {
            lineThrough = null;
            c++;
        }

        if (verticalAlign != null && verticalAlignRef == fs.verticalAlignRef) {
            verticalAlign = null;
            c++;
        }

        if (color != null && colorRef == fs.colorRef) {
            color = null;
            c++;
        }

        if (backgroundColor != null &&
            backgroundColorRef == fs.backgroundColorRef)
        {
            backgroundColor = null;
            c++;
            propertyCount--;
        }

        if (borderStyle.hasSides()) {
            borderStyle.subtractFrom(fs.borderStyle);
            if (borderStyle.isEmpty()) {
                c++;
                propertyCount--;
            }
        }

        // the hash code has to reflect full content
        if (c > 0) {
            count -= c;
            // update hash
            updateHash();
        }
    }

    /**
     * Recomputes from scratch with the same positions and multiplier as readProperties, so a style
     * reduced by clearing hashes like one read with the same content.
     */
    private void updateHash()
    {
        // hash code is calculated for all properties
        int h = 0;

        if (fontFamily != null) {
            h += fontFamily.hashCode();
        }

        h *= 31;
        if (fontSize != null) {
            h += fontSize.hashCode();
        }

        h *= 31;
        if (letterSpacing != null) {
            h += letterSpacing.hashCode();
        }

        h *= 31;
        if (italic != null) {
            h += italic.hashCode();
        }

        h *= 31;
        if (bold != null) {
            h += bold.hashCode();
        }

        h *= 31;
        if (underline != null) {
            h += underline.hashCode();
        }

        h *= 31;
        if (lineThrough != null) {
            h += lineThrough.hashCode();
        }

        h *= 31;
        if (verticalAlign != null) {
            h += verticalAlign.hashCode();
        }

        h *= 31;
        if (color != null) {
            h += color.hashCode();
        }

        h *= 31;
        if (backgroundColor != null) {
            h += backgroundColor.hashCode();
        }

        h *= 31;
        if (borderStyle.hasSides()) {
            h += borderStyle.hashCode();
        }

        hash = h;
    }

    /**
     * The hash is compared first as a quick rejection; fontFamily and the Boolean fields are
     * compared by reference and the remaining fields through sameOrBothNull.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof FontStyle)) return false;

        FontStyle fs = (FontStyle)obj;

        if (hash == fs.hash &&
            fontFamily == fs.fontFamily &&
            MathUtil.sameOrBothNull(fontSize, fs.fontSize) &&
            MathUtil.sameOrBothNull(letterSpacing, fs.letterSpacing) &&
            italic == fs.italic &&
            bold == fs.bold &&
            underline == fs.underline &&
            lineThrough == fs.lineThrough &&
            MathUtil.sameOrBothNull(verticalAlign, fs.verticalAlign) &&
            MathUtil.sameOrBothNull(color, fs.color) &&
            MathUtil.sameOrBothNull(backgroundColor, fs.backgroundColor) &&
            borderStyle.equals(fs.borderStyle)) return true;

        return false;
    }

    /**
     * Same tests as equals minus the hash and text colour, so two styles that differ only in
     * colour count as equivalent; a null argument gives false.
     */
    final boolean isEquivalent(FontStyle fs)
    {
        // compares all properties except the hash and the text color
        if (fs != null &&
            fontFamily == fs.fontFamily &&
            MathUtil.sameOrBothNull(fontSize, fs.fontSize) &&
            MathUtil.sameOrBothNull(letterSpacing, fs.letterSpacing) &&
            italic == fs.italic &&
            bold == fs.bold &&
            underline == fs.underline &&
            lineThrough == fs.lineThrough &&
            MathUtil.sameOrBothNull(verticalAlign, fs.verticalAlign) &&
            MathUtil.sameOrBothNull(backgroundColor, fs.backgroundColor) &&
            borderStyle.equals(fs.borderStyle)) return true;

        return false;
    }

    final boolean hasFontFamily()
    {
        if (fontFamily != null) return true;

        return false;
    }

    @Override
    final boolean hasFontSize()
    {
        return fontSize != null;
    }

    final boolean isFontSizeSet()
    {
        return fontSize != null;
    }

    final Number getFontSize()
    {
        return fontSize;
    }

    final boolean hasExtraProperties()
    {
        return propertyCount != 0;
    }

    /**
     * True when some declaration other than background and border is set; example: count 3 with
     * propertyCount 1 leaves two font declarations.
     */
    final boolean hasFontProperties()
    {
        return count != propertyCount;
    }

    /**
     * The int argument is not used.
     */
    @Override
    final void appendTo(StringBuffer sb, int dummy)
    {
        writeFontProperties(sb);
        writeBackground(sb);
    }

    final void writeFontProperties(StringBuffer sb)
    {
        // The family is written quoted, followed by its generic fallback; example: "Arial" gives
        // font-family: "Arial", sans-serif;.
        if (fontFamily != null)
        {
            sb.append("font-family").append(':').append(' ');
            sb.append('"').append(fontFamily).append('"');

            String ff = fontFamily.toLowerCase();

            if (StringUtil.contains(ff, MONOSPACE_FONTS)) {
                sb.append(',').append(' ').append("monospace");
            }
            else if (StringUtil.contains(ff, SANS_FONTS)) {
                sb.append(',').append(' ').append("sans-serif");
            }
            else if (StringUtil.contains(ff, SERIF_FONTS)) {
                sb.append(',').append(' ').append("serif");
            }

            sb.append(';').append(' ');
        }

        if (fontSize != null)
        {
            sb.append("font-size").append(':').append(' ');
            // The writer decides the unit and format of the length.
            owner.appendLength(sb, fontSize.floatValue());
            sb.append(';').append(' ');
        }

        if (letterSpacing != null)
        {
            sb.append("letter-spacing").append(':').append(' ');
            owner.appendLengthOrAuto(sb, letterSpacing.floatValue());
            sb.append(';').append(' ');
        }

        if (italic != null)
        {
            sb.append("font-style").append(':').append(' ');
            sb.append(italic == Boolean.TRUE? "italic": "normal");
            sb.append(';').append(' ');
        }

        if (bold != null)
        {
            sb.append("font-weight").append(':').append(' ');
            sb.append(bold == Boolean.TRUE? "bold": "normal");
            sb.append(';').append(' ');
        }

        // Both flags share one text-decoration declaration; example: underline TRUE and
        // lineThrough FALSE give text-decoration: underline;, and both non-TRUE give none.
        if (underline != null || lineThrough != null)
        {
            sb.append("text-decoration").append(':');
            boolean ou, ol;

            ou = underline == Boolean.TRUE;
            ol = lineThrough == Boolean.TRUE;

            if (!ou && !ol) sb.append(' ').append("none");

            if (ou) sb.append(' ').append("underline");

            if (ol) sb.append(' ').append("line-through");
            sb.append(';').append(' ');
        }

        // Only values 1 and 2 write anything; any other value is still counted in count but
        // produces no output.
        if (verticalAlign != null)
        {
            switch (verticalAlign.intValue()) {
                case 1:
                    sb.append("vertical-align").append(':').append(' ');
                    sb.append("sub");
                    sb.append(';').append(' ');
                    break;

                case 2:
                    sb.append("vertical-align").append(':').append(' ');
                    sb.append("super");
                    sb.append(';').append(' ');
                    break;
            }
        }

        if (color != null)
        {
            sb.append("color").append(':').append(' ');
            sb.append(StyleWriter.colorToCss(color));
            sb.append(';').append(' ');
        }
    }

    final void writeBackground(StringBuffer sb)
    {
        if (backgroundColor != null) {
            sb.append("background-color").append(':').append(' ');
            sb.append(StyleWriter.colorToCss(backgroundColor));
            sb.append(';').append(' ');
        }

        borderStyle.appendTo(sb);
    }

    @Override
    public final String toString()
    {
        StringBuffer sb = new StringBuffer();
        appendTo(sb, 0);
        return sb.toString();
    }

    /**
     * Family strings are compared by identity. The old family is removed and the new one added
     * with matching count changes, the hash is then recomputed, and vs becomes the source
     * reference that clearSameReferences compares against.
     */
    final void setFontFamily(String fontFamily, ValueStore vs)
    {
        if (this.fontFamily != fontFamily) {
            if (this.fontFamily != null) {
                this.fontFamily = null;
                fontFamilyRef = null;
                count--;
            }

            if (fontFamily != null) {
                this.fontFamily = fontFamily;
                fontFamilyRef = vs;
                count++;
            }

            updateHash();
        }
    }
}
