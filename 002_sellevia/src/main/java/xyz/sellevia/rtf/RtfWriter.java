/*
 * Holds per-document RTF state and emits RTF fragments. That state covers the font, color, list
 * and style tables, the handler pools and the current BlockContext. Layout callbacks from the
 * ImageWriter base update nestingDepth and inPageBreak, which BlockContext reads through
 * hasSpecialLayout and its own checks; while suppressed is set, each callback does nothing.
 * Bookmarks, HYPERLINK fields and FieldWriter's PAGEREF all take names from bookmarkName, so they
 * agree. Styles get numbers on their first styleNumber call; collectStyles then labels and sorts
 * them for the style sheet. reset clears tables, pools and style numbers.
 */
package xyz.sellevia.rtf;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.DefinitionRef;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.generator.HyperTargetNode;
import xyz.sellevia.generator.ImageLink;
import xyz.sellevia.generator.ImageWriter;
import xyz.sellevia.generator.LinkTarget;
import xyz.sellevia.generator.RenderContext;
import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.ObjectPool;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.TypedReader;

/**
 * Writes document content as RTF: bookmarks, hyperlinks, paragraph
 * properties, borders, spacing, list tables and the style sheet.
 */

public final
class RtfWriter
    extends ImageWriter {

    /**
     * The format from the base class, cast to RtfGenerator.
     */
    RtfGenerator config;
    FontTable fontTable = new FontTable();
    ColorTable colorTable = new ColorTable();
    /**
     * Iteration order here is the output order of both listtable and listoverridetable.
     */
    List listDefinitions = new ArrayList();
    HashMap listPictures = new HashMap();
    /**
     * Current block context; BlockContext.enter sets it and finishBlock switches it back to the
     * enclosing row's context.
     */
    BlockContext blockContext = new BlockContext(this);
    /**
     * While true, hyperlink starts, bookmarks, layout callbacks and flushTo do nothing.
     */
    boolean suppressed = false;

    CharFormat rootStyle = new CharFormat(this);
    HashMap styleIds = new HashMap();

    public
    RtfWriter(
        RtfDocument document) {
        super(document);
        config = (RtfGenerator)format;
    }

    /**
     * Resets to initial state.
     */

    @Override
    protected final void
    reset() {

        // The base state is reset before the tables and pools.
        super.reset();

        fontTable.clear();
        colorTable.clear();
        listDefinitions.clear();
        listPictures.clear();
        blockContext.reset();
        styleIds.clear();
        paragraphPool.clear();
        borderPool.clear();
        lineSpacedPool.clear();
        rowPool.clear();
        cellPool.clear();
        blockPool.clear();

        /*
         * Release styles.
         */

        if (!styleList.isEmpty()) {

            Iterator i = styleList.iterator();

            while (i.hasNext()) {

                /*
                 * Reset styles so that they can be reused.
                 */

                RtfStyle node = (RtfStyle)i.next();
                // An order of -1 makes styleNumber register the style again; tag and link are
                // cleared so labels and name chains are rebuilt.
                node.order = -1;
                node.tag = null;
                node.link = null;

            }

            styleMap.clear();
            styleList.clear();
            // Numbering restarts at 1 only when styles were registered; registerStyle skips 10 in
            // any case.
            nextStyleNumber = 1;

        }
    }

    /*
     * Pools of reusable handlers.
     */

    ObjectPool paragraphPool = new ObjectPool();
    ObjectPool borderPool = new ObjectPool();
    ObjectPool lineSpacedPool = new ObjectPool();
    ObjectPool rowPool = new ObjectPool();
    ObjectPool cellPool = new ObjectPool();
    ObjectPool blockPool = new ObjectPool();
    RtfStyle currentStyle = null;

    /*
     * Returns the target the given keys find among the hypertargets of the
     * generated documents (as a hyperlink finds it), or null.
     */

    final DefinitionRef
    findDefinition(
        GeneratorContext ctx,
        Object[] keys) {

        // keys must be non-null, since its length is read for the lookup.
        HyperTargetNode target =
            ctx.getEngine().findRule(ctx, keys, keys.length, 0, keys.length);

        return (target != null) ? new DefinitionRef(target) : null;
    }

    /*
     * Returns the bookmark name of a target. A name containing characters
     * other than letters, digits and '_' is replaced with the group number;
     * a name not starting with a letter gets the bookmark prefix.
     */

    final String
    bookmarkName(
        HyperTargetNode target) {

        // Example: "sec_1" is kept. "intro-2" is replaced by its group id, say 7, and since "7"
        // does not start with a letter it becomes bookmarkPrefix + "7". A null name becomes
        // bookmarkPrefix plus the group id.
        String name = target.name;

        if (name != null) {

            int len = name.length();

            for (int i = 0; i < len; ++i) {

                char ch = name.charAt(i);

                if (!Character.isLetterOrDigit(ch) && ch != '_') {
                    name = String.valueOf(target.groupId);
                    break;
                }
            }

            /*
             * First character in bookmark must be a letter.
             */

            if (!Character.isLetter(name.charAt(0))) {
                name = config.bookmarkPrefix + name;
            }
        }
        else {
            name = config.bookmarkPrefix + String.valueOf(target.groupId);
        }

        return name;

    }

    /*
     * Opens a hyperlink field for the first of the given targets.
     */

    final void
    writeHyperlinkStart(
        StringBuffer out,
        LinkTarget[] targets) {

        // Only the first target is used, and it must exist. The field is left open after
        // "\fldrslt", so the caller writes the result text and the closing braces.
        if (suppressed) {
            return;
        }

        LinkTarget link = targets[0];

        out.append("{\\field{\\*\\fldinst HYPERLINK");

        switch (link.getType()) {

            case 0: {

                DefinitionRef ref = (DefinitionRef)link;
                HyperTargetNode dest = ref.definition;
                // An empty relative path means the target is in the current document, so only the
                // bookmark switch is written.
                String path = relativePathOf(dest.source);

                /*
                 * Describes path (for remote reference).
                 */

                if (path.length() > 0) {
                    out.append(" \"").append(path.replace(File.separatorChar, '/')).append('"');
                }

                /*
                 * An anonymous target in another document is linked
                 * without a bookmark.
                 */

                if (dest.anonymous && path.length() != 0) {
                    break;
                }

                // The Java literal yields two backslashes and "l", the escaped \l switch naming a
                // bookmark inside the field instruction.
                out.append(" \\\\l\"").append(bookmarkName(dest)).append('"');
                break;
            }
            case 1: {

                /*
                 * Converts backslashes to forward slashes.
                 */

                String path = ((ImageLink)link).link.replace('\\', '/');
                // Type 1 links are written as quoted paths; any other type gets a bare HYPERLINK
                // instruction.
                out.append(" \"").append(path).append('"');
                break;
            }
            default: {
                break;
            }
        }

        out.append("}{\\fldrslt ");
    }

    /*
     * Generator interface.
     */

    @Override
    protected final void
    setActiveContext(
        AbstractGenerator generator) {

        super.setActiveContext(generator);

        if (generator != null) {
            // The style comes from a property of the generator's template source; for a null
            // generator the previous style is kept.
            currentStyle = (RtfStyle)generator.getTemplateSource().getPropertyValue(253820929);
        }
    }

    /*
     * Low-level layout callbacks.
     */

    @Override
    public final void
    renderContent(
        BaseRenderNode node,
        HyperTargetNode[] targets) {

        // Each target gets an empty start/end bookmark pair with the same name, marking a position
        // rather than a range.
        if (suppressed || !config.bookmarks) {
            return;
        }

        StringBuffer buffer = new StringBuffer();

        for (int i = 0, len = targets.length; i < len; ++i) {

            HyperTargetNode target = targets[i];
            String name = bookmarkName(target);

            StringUtil.appendFormat(buffer,
                "{\\*\\bkmkstart %1%}{\\*\\bkmkend %1%}", name);
        }

        if (buffer.length() > 0) {

            // Nodes of kind 8 with an open paragraph get the bookmarks inline. Otherwise they are
            // deferred in blockContext and reach the cell when the next handler is flushed.
            if (node.getKind() == 8
                && blockContext.builder != null) {

                /*
                 * Appends to the open paragraph.
                 */

                blockContext.builder.appendRaw(buffer.toString());

            }
            else {
                blockContext.appendText(buffer.toString());
            }
        }
    }

    /**
     * Counts onBegin calls minus onEnd calls and never drops below zero; hasSpecialLayout is true
     * while it is positive.
     */
    private int nestingDepth = 0;
    /**
     * Set between onBeforeElement and onAfterElement; BlockContext.flushPending writes no spacing
     * block while it is set.
     */
    boolean inPageBreak = false;

    @Override
    protected final void
    onBegin() {

        if (!suppressed) {
            ++nestingDepth;
        }
    }

    @Override
    protected final void
    onEnd() {

        if (!suppressed && nestingDepth > 0) {
            --nestingDepth;
        }
    }

    @Override
    protected final boolean
    hasSpecialLayout() {

        if (!suppressed && nestingDepth > 0) {
            return true;
        }

        return false;
    }

    @Override
    protected final void
    onLayoutChanged(
        boolean outer) {

        // Forwards the layout state to the active handler's keep-lines flag.
        if (!suppressed && blockContext.handler != null) {
            blockContext.handler.setEnabled(outer);
        }
    }

    @Override
    protected final void
    onBeforeElement() {

        if (!suppressed) {
            inPageBreak = true;
        }
    }

    @Override
    protected final void
    onAfterElement() {

        if (!suppressed) {
            inPageBreak = false;
        }
    }

    @Override
    protected final boolean
    isOverflowing() {

        if (!suppressed && inPageBreak) {
            return true;
        }

        return false;
    }

    SectionProps headerHandler = null;
    SectionProps footerHandler = null;

    final void
    flushTo(
        GeneratorContext ctx) {

        // Writes the footer section, if one is set, before each new paragraph, border block or row
        // box.
        if (!suppressed && footerHandler != null) {
            footerHandler.writeSection(ctx);
        }
    }

    /**
     * The width between the page margins of the document, in twips.
     */

    final int
    textWidth() {
        return ((RtfDocument)context).textWidth();
    }

    /**
     * The height between the page margins of the document, in twips.
     */

    final int
    textHeight() {
        return ((RtfDocument)context).textHeight();
    }

    /**
     * Returns the color table index of 'color'.
     */

    final String
    colorReference(
        Color color) {
        // Only the decimal index is returned, without a control word, unlike fontReference.
        return String.valueOf(colorTable.entryFor(color).index);
    }

    /**
     * Returns the RTF font reference for the given font.
     */

    final String
    fontReference(
        String fontName) {
        // The result has the form "\fN", where N is the entry's index in fontTable.
        return "\\f" + String.valueOf(fontTable.getFont(fontName).index);
    }

    /**
     * Returns the RTF font reference of the default font.
     */

    final String
    defaultFontReference() {
        return "\\f" + String.valueOf(fontTable.getDefaultFont().index);
    }

    /**
     * Write generated list table ("listtable").
     */

    final void
    writeListTable(
        GeneratorContext ctx) {

        // Writes nothing at all without list definitions. Otherwise it writes the listtable, then
        // a sorted listpicture group if any pictures exist, then the listoverridetable.
        if (listDefinitions.isEmpty()) {
            return;
        }

        ctx.writeRaw("{\\*\\listtable");

        for (Iterator i = listDefinitions.iterator(); i.hasNext();) {
            ListDefinition list = (ListDefinition)i.next();
            ctx.writeRaw(list.buildListTemplate());
        }

        ctx.writeRaw("}");

        /*
         * Writes "listpicture" only if at least one list is using pictures.
         */

        if (!listPictures.isEmpty()) {

            List temp = new ArrayList(listPictures.values());
            Collections.sort(temp);

            ctx.writeRaw("{\\*\\listpicture");

            for (Iterator i = temp.iterator(); i.hasNext();) {
                PictureRef picture = (PictureRef)i.next();
                ctx.writeRaw(picture.toString());
            }

            ctx.writeRaw("}");

        }

        /*
         * Writes "listoverride".
         */

        ctx.writeRaw("{\\*\\listoverridetable");

        for (Iterator i = listDefinitions.iterator(); i.hasNext();) {
            ListDefinition list = (ListDefinition)i.next();
            ctx.writeRaw(list.buildListOverride());
        }

        ctx.writeRaw("}");

    }

    /**
     * current is not read; each call allocates new sides, one per entry of orders. Widths come
     * from the padding read with keys, truncated to int, so that padding must have at least
     * orders.length values.
     */
    final RtfBorderSide[]
    computeBorders(
        RtfBorderSide[] current,
        TypedReader props,
        int[] orders,
        int[] keys) {

        /*
         * Allocates the border sides.
         */

        RtfBorderSide[] sides = new RtfBorderSide[orders.length];

        for (int n = sides.length; --n >= 0;) {
            sides[n] = new RtfBorderSide();
        }

        /*
         * Loads border widths.
         */

        float[] t = FloatPadding.create(props, keys).toArray();

        for (int i = orders.length; --i >= 0;) {

            RtfBorderSide border = sides[i];
            int width = (int)t[i];
            border.setBorder(this, props, orders[i], width, null);
        }

        return sides;
    }

    /**
     * Reuses the given four sides, or allocates them when current is null. The background color is
     * passed only when the shading flag is on.
     */
    final RtfBorderSide[]
    computeBoxBorders(
        RtfBorderSide[] current,
        TypedReader props) {

        /*
         * Fetches widths.
         */

        float[] t = FloatPadding.create(props, ElementProperties.paragraphPaddingIds).toArray();

        /*
         * Background color, if shading is on.
         */

        Color bgcolor = props.getBoolean(68157441)
            ? props.getColor(68157442) : null;

        /*
         * Creates new border sides, if not already allocated.
         */

        if (current == null) {

            current = new RtfBorderSide[4];

            for (int n = 4; --n >= 0;) {
                current[n] = new RtfBorderSide();
            }
        }

        /*
         * Updates border sides.
         */

        for (int i = 4; --i >= 0;) {
            RtfBorderSide border = current[i];
            int width = (int)t[i];
            border.setBorder(this, props, ElementProperties.paragraphBorderIds[i], width, bgcolor);
        }

        return current;
    }

    /**
     * Writes paragraph properties.
     */

    final void
    writeParagraphProps(
        StringBuffer out,
        TypedReader props,
        RtfBorderSide[] borders) {

        // Keep flags, widow control, page break, style number, outline level, alignment, line
        // spacing, first indent, borders and shading are written in this order.
        if (props.getBoolean(73400322)) {
            out.append("\\keep");
        }

        if (props.getBoolean(73400323)) {
            out.append("\\keepn");
        }

        out.append(props.getBoolean(73400321)
            ? "\\widctlpar" : "\\nowidctlpar");

        if (props.getBoolean(73400324)) {
            out.append("\\pagebb");
        }

        /*
         * Writes paragraph style number.
         */

        RtfStyle node;
        int order;

        if (config.includeParStyles
            && (node = (RtfStyle)props.getPropertyValue(50331648)) != null
            && (order = styleNumber(node)) != 0) {

            // Style number 0, which the default paragraph style gets, is not written.
            out.append("\\s").append(String.valueOf(order));
        }

        /*
         * Writes out-line level.
         */

        int level = props.getInt(67108866);

        if (level > 0) {
            // The level is shifted down by one, so level 1 writes \outlinelevel0; level 0 writes
            // nothing.
            out.append("\\outlinelevel").append(String.valueOf(level - 1));
        }

        /*
         * Writes alignment.
         */

        int align = props.getInt(67108867);

        // align indexes RtfTables.alignments directly and must be within its range.
        out.append(RtfTables.alignments[align]);

        /*
         * Writes line spacing.
         */

        float value = props.getFloat(67108868);

        if (value > 0) {

            /*
             * Exact line spacing in twips.
             */

            out.append("\\sl-")
                .append(String.valueOf(MeasureUnit.toTwips(value)));

        }

        /*
         * Writes first-line indentation.
         */

        int firstIndent = props.getInt(72351745);

        if (firstIndent > 0) {
            out.append("\\fi").append(String.valueOf(firstIndent));
        }

        /*
         * Checks whether all border sides are equal.
         */

        RtfBorderSide global = borders[0];
        // If all sides are equal, one \box group is written; otherwise each side that has a border
        // is written with its own prefix.
        boolean found = true;

        for (int i = 0, n = borders.length; i < n; ++i) {

            if (!global.equals(borders[i])) {
                found = false;
                break;
            }
        }

        /*
         * Writes borders.
         */

        if (found) {

            if (!global.isNone()) {
                out.append(global.prependTo("\\box"));
            }

        }
        else {
            for (int i = 0; i < borders.length; ++i) {

                RtfBorderSide side = borders[i];

                if (!side.isNone()) {
                    out.append(side.prependTo(RtfTables.borderPrefixes[i]));
                }
            }
        }

        /*
         * Writes shading.
         */

        if (props.getBoolean(68157441)) {

            // \cbpat takes the shading color's index from the color table.
            Color color = props.getColor(68157442);
            out.append("\\cbpat").append(colorReference(color));

        }
    }

    /**
     * Writes spacing (padding). Depending on the tuning, the width of the
     * first two borders is added.
     */

    final void
    writeSpacing(
        StringBuffer out,
        FloatPadding padding,
        RtfBorderSide[] borders,
        boolean adjust) {

        /*
         * Writes only non-zero values.
         */

        float[] keys = padding.toArray();

        // Only the first two sides get border width added, and only for tuneFor 0 or 1. Example:
        // padding 100 with border width 15 gives 139 when adjust is set and lineWidth is 10, 127
        // for another lineWidth, and 115 without adjust.
        for (int i = 0; i < 4; ++i) {

            int value = (int)keys[i];

            if (borders != null && i < 2) {

                switch (((RtfGenerator)format).tuneFor) {
                    case 0: {
                        // fall-through
                    }
                    case 1: {

                        int width;

                        if ((width = borders[i].getTotalWidth()) > 0) {
                            value += width + (adjust
                                ? borders[i].lineWidth == 10 ? 24 : 12 : 0);
                        }

                        break;
                    }
                    default: {
                        break;
                    }
                }

            }

            // Zero or negative results write no control word.
            if (value > 0) {

                out.append(RtfTables.spacingPrefixes[i])
                    .append(String.valueOf(value));

            }
        }
    }

    /*
     * Style management.
     */

    private int nextStyleNumber = 1;
    /**
     * Every registered style in registration order, including those that share a number.
     */
    private List styleList = new ArrayList();
    /**
     * Maps each name to the first style registered under it, the head of its link chain.
     */
    private HashMap styleMap = new HashMap();

    /**
     * Assigns a style number; an equal style of the same name shares its
     * number, other styles of that name are chained through 'link'.
     */

    private void
    registerStyle(
        RtfStyle style) {

        String key = style.getName();

        RtfStyle previous = (RtfStyle)styleMap.get(key);

        if (previous != null) {

            // The chain is walked until an equal definition shares its number, or until the style
            // is appended at the end. Only chained styles are written by collectStyles; equal ones
            // reuse an existing entry.
            do {

                if (style.sameDefinition(previous)) {

                    /*
                     * Equal style: reuses its number.
                     */

                    style.order = previous.order;
                    break;

                }
                else if (previous.link == null) {

                    previous.link = style;
                    break;

                }

                previous = previous.link;
            }
            while (true);
        }
        else {
            styleMap.put(key, style);
        }

        /*
         * Assigns style number.
         */

        if (style.order < 0) {

            // The root styles of the document's style sheet get fixed numbers: 10 for the
            // character style and 0 for the paragraph style.
            if (style.isRoot()
                && style.payload == context.getStyleSheet()) {

                switch (style.getStyleType()) {
                    case 0: {

                        /*
                         * Default character style.
                         */

                        style.order = 10;
                        break;

                    }
                    case 1: {

                        /*
                         * Default paragraph style.
                         */

                        style.order = 0;
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
            else {

                /*
                 * Leaves out the number reserved for the default character style.
                 */

                if (nextStyleNumber == 10) {
                    // Example: after style 9 the next number is 11, since 10 belongs to the
                    // default character style.
                    ++nextStyleNumber;
                }

                style.order = (nextStyleNumber++);

            }
        }

        styleList.add(style);

    }

    /**
     * Returns the style number, registering the style first if needed.
     */

    final int
    styleNumber(
        RtfStyle style) {

        // Registration happens at most once per reset, because afterwards order is no longer
        // negative.
        if (style.order < 0) {
            registerStyle(style);
        }

        return style.order;
    }

    /**
     * Writes a style definition.
     */

    final String
    writeStyleDefinition(
        RtfStyle style) {

        PropertyNode props = style.getProperties();
        StringBuffer out = new StringBuffer();
        // The tag used for the label is set by collectStyles, which must run before this.
        int number = styleNumber(style);

        switch (style.getStyleType()) {
            case 0: {

                /*
                 * Character style.
                 */

                StringUtil.appendFormat(out,
                    "{\\*\\cs%1%", String.valueOf(number));

                // Non-root character styles carry their own properties and are based on style 10;
                // every character style is additive.
                if (!style.isRoot()) {

                    CharFormat.appendAll(out, this, props);

                    StringUtil.appendFormat(out,
                        "\\sbasedon%1%", "10");

                }

                out.append("\\additive");
                break;
            }
            case 1: {

                /*
                 * Paragraph style.
                 */

                out.append('{');

                // The default paragraph style, number 0, is written without \s.
                if (number > 0) {
                    out.append("\\s").append(String.valueOf(number));
                }

                RtfBorderSide[] borders = computeBoxBorders(null, props);

                /*
                 * Writes padding.
                 */

                FloatPadding padding = FloatPadding.create((TypedReader)props,
                    ElementProperties.paragraphPaddingIds);
                // Border widths are added without the extra adjustment.
                writeSpacing(out, padding, borders, false);

                /*
                 * Writes paragraph properties (e.g. keepNext, alignment).
                 */

                writeParagraphProps(out, props, borders);

                out.append("\\itap0");

                /*
                 * Character properties.
                 */

                CharFormat.appendAll(out, this, props);

                // Non-root paragraph styles are based on style 0.
                if (!style.isRoot()) {

                    StringUtil.appendFormat(out,
                        "\\sbasedon%1%", "0");

                }

                break;
            }
            default: {
                break;
            }
        }

        /*
         * Writes label (name) and closing tag.
         */

        out.append(' ').append(style.tag).append(";}");
        return out.toString();
    }

    /**
     * Returns list of style definitions to be written. The list has been
     * sorted for output.
     */

    final List
    collectStyles() {

        RtfStyle style;

        /*
         * Ensures that the default styles exist in table.
         */

        style = (RtfStyle)context.getStyleSheet().getDefaultParagraphStyle();

        // Both default styles are registered so that numbers 0 and 10 are always present in the
        // table.
        if (style.order < 0) {
            registerStyle(style);
        }

        style = (RtfStyle)context.getStyleSheet().getDefaultCharStyle();

        if (style.order < 0) {
            registerStyle(style);
        }

        List ret = new ArrayList();

        /*
         * Assigns labels for output. Styles chained under the same name get
         * the name with a number appended that is not used yet.
         */

        HashMap collisions = RenderContext.acquireMap();
        collisions.putAll(styleMap);

        for (Iterator i = styleMap.values().iterator(); i.hasNext();) {

            RtfStyle main = (RtfStyle)i.next();
            RtfStyle child = main;
            String name = child.getName();

            /*
             * Uses the base name for label.
             */

            child.tag = name;
            ret.add(child);

            if (child.link != null) {

                int length = name.length();

                // Splits off the trailing digits. Example: "Heading2" gives prefix "Heading" and
                // order 2, so the chained styles become "Heading3", "Heading4" and so on, skipping
                // labels already used. "Body" gives "Body1" first.
                while (--length >= 0 && Character.isDigit(name.charAt(length))) {
                    ;
                }

                String prefix = name.substring(0, ++length);
                int order = 0;

                if (length < name.length()) {

                    try {
                        // Digits too large for an int leave order at 0.
                        order = Integer.parseInt(name.substring(length));
                    }
                    catch (NumberFormatException ignored) {
                        ;
                    }
                }

                /*
                 * Assigns extended labels for collisions.
                 */

                while ((child = child.link) != null) {

                    String longName = prefix + String.valueOf(++order);

                    for (; collisions.containsKey(longName); longName = prefix + String.valueOf(++order)) {
                        ;
                    }

                    child.tag = longName;
                    ret.add(child);
                    collisions.put(longName, child);

                }
            }
        }

        RenderContext.releaseMap(collisions);
        // The result is sorted by RtfStyle's own ordering.
        Collections.sort(ret);
        return ret;
    }

    private static String[] fontNames;

    /**
     * Returns the generator signature text.
     */

    final String
    generatorSignature() {

        // Filled once per class from encodedFontName via MathUtil.decode and split on '$'. The
        // first entry is formatted with product name and version; the second, given the edition,
        // follows after a space only when forceNew is false.
        if (fontNames == null) {
            fontNames = StringUtil.splitToArray(MathUtil.decode(
                encodedFontName, 1517825425), '$');
        }

        StringBuffer out = new StringBuffer();
        StringUtil.appendFormat(out,
            fontNames[0], MathUtil.getProductName(), MathUtil.getVersion());

        if (!forceNew) {
            out.append(' ');
            StringUtil.appendFormat(out, fontNames[1], MathUtil.getEdition());
        }

        return out.toString();

    }

    private static final byte[] encodedFontName = {
        0x00, 0x55, 0x4B, 0x29, 0x37, (byte)0xE0, (byte)0xDA, 0x77,
        0x32, 0x01, (byte)0xD8, 0x17, 0x29, 0x65, 0x3B, 0x0E,
        0x28, 0x18, (byte)0xC5, 0x0F, 0x28, 0x18, (byte)0xC3, (byte)0xBF,
        0x2A, (byte)0xCC, 0x5B, (byte)0x95, 0x7B, 0x5C, (byte)0x91, (byte)0xD9,
        0x67, 0x2A, (byte)0xE3
    };
}
