/*
 * Collects the default element rules for a style sheet (a body background colour, five link
 * pseudo-class rules and a div rule) from a property node, and writes them as CSS text. A single
 * spare slot on StyleWriter pools the instances. obtain binds one to a writer, read fills it, and
 * clearMatching drops entries it shares with another instance. needsOutput tells whether any block
 * would be written, writeRules emits the blocks, and release empties the instance and parks it
 * again. A selector found in the source-rule map always wins over the body generated here.
 */
package xyz.sellevia.style;

import java.awt.Color;
import java.util.HashMap;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.generator.GeneratorContext;

final class ElementRules
{
    /**
     * Paired by index with PSEUDO_CLASSES: read fetches the style stored under PSEUDO_IDS[i] and
     * writeRules emits it under PSEUDO_CLASSES[i].
     */
    private static final int PSEUDO_IDS[] = {
        253820929, 253820930, 253820931, 253820932,
        253820933
    };

    private static final String PSEUDO_CLASSES[] = {
        "a:link", "a:visited", "a:hover", "a:active", "a:focus"
    };

    private StyleWriter sheet;

    private Color bodyBackground = null;

    /**
     * Parallel to PSEUDO_CLASSES; a non-null pseudoStyles[i] marks pseudoRules[i] as filled for
     * the current use, while the NamedStyle objects stay allocated across reuse and are only
     * cleared.
     */
    private HtmlStyle pseudoStyles[] = new HtmlStyle[5];
    private NamedStyle pseudoRules[] = new NamedStyle[5];

    private HtmlStyle divStyle = null;
    private NamedStyle divRule;

    private ElementRules()
    {
    }

    /**
     * Taking the parked instance also empties the slot, so it cannot be handed out twice; the
     * writer bound here is what applyRule passes to the FontStyle and TextStyle pools.
     */
    static ElementRules obtain(StyleWriter sw)
    {
        ElementRules result;

        if ((result = StyleWriter.spareElementRules) != null) {
            StyleWriter.spareElementRules = null;
        }
        else result = new ElementRules();
        result.sheet = sw;

        return result;
    }

    /**
     * Only entries marked by a non-null style are cleared, because a rule object may exist from an
     * earlier use without holding anything now. If the spare slot is already taken, this instance
     * is not kept.
     */
    final void release()
    {
        for (int i = 5; --i >= 0; ) {
            if (pseudoStyles[i] != null) {
                pseudoStyles[i] = null;
                pseudoRules[i].clear();
            }
        }

        if (divStyle != null) {
            divStyle = null;
            divRule.clear();
        }

        if (StyleWriter.spareElementRules == null) {
            StyleWriter.spareElementRules = this;
        }

        sheet = null;
    }

    final void read(PropertyNode pl, HtmlStyle div)
    {
        // Reset on every read so a colour from an earlier use of a pooled instance is not carried
        // over.
        bodyBackground = pl.hasEntry(252706819)?
            pl.getColor(252706819): null;

        for (int i = 5; --i >= 0;) {
            // The assignment stores null for a missing style, which later tells needsOutput and
            // writeRules to skip pseudo-class i.
            if ((pseudoStyles[i] =
                (HtmlStyle)pl.getHolder(PSEUDO_IDS[i])) != null)
            {
                if (pseudoRules[i] == null) {
                    pseudoRules[i] = new NamedStyle();
                }
                applyRule(pseudoRules[i], pseudoStyles[i], null);
            }
        }

        if (div != null)
        {
            divStyle = div;

            // make sure the font family is set
            if (divRule == null) divRule = new NamedStyle();
            applyRule(divRule, div, pl);
        }
    }

    /**
     * Rule content is a FontStyle plus, for paragraph styles, a TextStyle; an empty part is
     * recycled at once and passed as null. Only the div call passes pl, so the font-family
     * fallback applies to the div rule alone.
     */
    private void applyRule(NamedStyle rule, HtmlStyle item,
        PropertyNode pl)
    {
        FontStyle fs;
        (fs = FontStyle.obtain(sheet)).applyTo(item);

        // set the font family
        if (pl != null &&
            !fs.hasFontFamily() &&
            pl.hasEntry(252706817))
        {
            fs.setFontFamily(
                (String)pl.getPropertyValue(252706817), pl
            );
        }

        if (fs.isEmpty()) {
            fs.recycle();
            fs = null;
        }

        TextStyle ts = null;
        if (item.isParStyle()) {
            (ts = TextStyle.obtain(sheet)).applyTo(item);
            if (ts.isEmpty()) {
                ts.recycle();
                ts = null;
            }
        }

        rule.setContent(fs, ts);
    }

    /**
     * Entries are compared by object identity with owner's, not by equals; the div entry is left
     * untouched.
     */
    final void clearMatching(ElementRules owner)
    {
        if (bodyBackground == owner.bodyBackground) {
            bodyBackground = null;
        }

        HtmlStyle style;

        for (int i = 5; --i >= 0; ) {
            if ((style = pseudoStyles[i]) != null &&
                style == owner.pseudoStyles[i])
            {
                pseudoStyles[i] = null;
                pseudoRules[i].clear();
            }
        }
    }

    /**
     * A null map means there are no source rules, so no selector is present.
     */
    private static boolean hasSelector(HashMap map, String selector)
    {
        return map != null && map.containsKey(selector);
    }

    private static RuleBody getSelectorRule(HashMap map, String selector)
    {
        return map != null? (RuleBody)map.get(selector): null;
    }

    /**
     * Unless force is set, this checks the same conditions writeRules uses for its html, body,
     * pseudo-class and div blocks, so true means at least one of them would be written for the
     * same map and relative flag; the list-style line is not considered.
     */
    final boolean needsOutput(HashMap srcRules, boolean relative, boolean force)
    {
        if (!force) {
            if (relative && (!sheet.relativeSize ||
                hasSelector(srcRules, "html")))
            {
                return true;
            }

            if (hasSelector(srcRules, "body") || bodyBackground != null) {
                return true;
            }

            for (int i = 5; --i >= 0; ) {
                if (hasSelector(srcRules, PSEUDO_CLASSES[i]) ||
                    (pseudoStyles[i] != null && !pseudoRules[i].isEmpty()))
                {
                    return true;
                }
            }

            // Reaching this point, only the div block could still need output.
            if (!hasSelector(srcRules, "div") &&
                (divStyle == null || divRule.isEmpty()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Each block is written as one line of text. newline carries whether text was written before,
     * so a line break separates blocks. Example: with newline false and only body and div present,
     * the output is the body line, a line break, then the div line.
     */
    final void writeRules(GeneratorContext gc, boolean newline,
        HashMap srcRules, boolean relativeSize, boolean needsListStyle)
    {
        boolean commentDefaults;

        // With descriptions on, a header comment is written first and every source-map body gets
        // marked by RuleBody.writeBody.
        if (commentDefaults = sheet.options.namedRulesDescriptions)
        {
            if (newline) {
                gc.writeNewline();
                newline = false;
            }
            StyleWriter.writeComment(gc, "DEFAULT RULES");
        }
        // One buffer is reused for every block and reset with setLength(0) before each.
        StringBuffer sb = new StringBuffer();

        // write out HTML and BODY rules
        RuleBody rule;

        // The html block appears only under relative sizing: taken from the source rule when
        // present, otherwise generated with the sheet's font size when the sheet itself is not in
        // relative-size mode.
        if (relativeSize && ((rule = getSelectorRule(srcRules, "html")) != null ||
            !sheet.relativeSize))
        {
            if (newline) gc.writeNewline();

            sb.setLength(0);
            sb.append("html");
            sb.append(' ');
            if (rule != null) {
                rule.writeBody(sb, commentDefaults);
            }
            else {
                sb.append('{').append(' ');
                sheet.appendFontSize(sb);
                sb.append('}');
            }

            gc.writeText(sb.toString());
            newline = true;
        }

        // A source body rule replaces the generated background declaration completely.
        if ((rule = getSelectorRule(srcRules, "body")) != null ||
            bodyBackground != null)
        {
            if (newline) gc.writeNewline();

            sb.setLength(0);
            sb.append("body");
            sb.append(' ');
            if (rule != null) {
                rule.writeBody(sb, commentDefaults);
            }
            else {
                sb.append('{').append(' ');
                sb.append("background").append(':').append(' ');
                sb.append(StyleWriter.colorToCss(bodyBackground));
                sb.append(';').append(' ');

                sb.append('}');
            }

            gc.writeText(sb.toString());
            newline = true;
        }

        // write out special rules for pseudo-classes
        for (int i = 0; i < 5; i++) {
            // Pseudo-classes are emitted in array order, so link, visited, hover, active and focus
            // keep that order in the output.
            if ((rule = getSelectorRule(srcRules, PSEUDO_CLASSES[i])) != null ||
                (pseudoStyles[i] != null && !pseudoRules[i].isEmpty()))
            {
                if (newline) gc.writeNewline();

                sb.setLength(0);
                sb.append(PSEUDO_CLASSES[i]);
                sb.append(' ');
                if (rule != null) {
                    rule.writeBody(sb, commentDefaults);
                }
                else {
                    sb.append('{').append(' ');

                    pseudoRules[i].appendTo(sb);

                    sb.append('}');
                }

                gc.writeText(sb.toString());
                newline = true;
            }
        }

        // write out DIV rule
        if ((rule = getSelectorRule(srcRules, "div")) != null ||
            (divStyle != null && !divRule.isEmpty()))
        {
            if (newline) gc.writeNewline();

            sb.setLength(0);
            sb.append("div");
            sb.append(' ');
            if (rule != null) {
                rule.writeBody(sb, commentDefaults);
            }
            else {
                sb.append('{').append(' ');

                divRule.appendTo(sb);

                sb.append('}');
            }

            gc.writeText(sb.toString());
            newline = true;
        }

        // reset the list style image of lists
        if (needsListStyle) {
            if (newline) gc.writeNewline();
            // Written whenever the caller asks, regardless of source rules, as the last line of
            // the block.
            gc.writeText("ul, ol { list-style-image: none }");
        }
    }
}
