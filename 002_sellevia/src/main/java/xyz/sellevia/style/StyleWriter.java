/*
 * Converts element styles into CSS class names and rule text for HTML output, then writes those
 * rules either into a style block in the page head or into a separate stylesheet file. A root
 * writer reads the template's base style and base font size, derives a unit scale, and owns the
 * shared named-rule cache; a writer built with another root copies those values and keeps only the
 * element rules the root does not already have. Each build method fills the static pathStyles list
 * with the styles that apply, reads font, text, box, cell or list properties against it, recycles
 * empty results, and wraps the rest in a binding, holder, group or node that refers to named
 * rules. fontSizeMode decides how lengths are printed: 0 as percent or em, 1 as pixels, 2 as
 * points. The pools, pathStyles and flagMap are static and shared by every instance, and
 * initialize must run before any build or write call.
 */
package xyz.sellevia.style;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.generator.FlexCell;
import xyz.sellevia.generator.FlexContainer;
import xyz.sellevia.generator.FlexLayout;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.ObjectIntMap;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.SwingUtils;

class StyleWriter {
    /**
     * Supplies options, the base directory, relative-path conversion, the footer comment and the
     * document context used when writing the stylesheet file.
     */
    HtmlDocWriter generator;
    // Marker color, recognized by identity, that is written as "transparent"
    static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    HtmlGenerator options;
    /**
     * Frame specs taken from the options. The constructor sets this to null when the map is empty,
     * so later needsOutput and writeRules calls receive null rather than an empty map.
     */
    java.util.HashMap ruleMap;
    /**
     * Points to this writer for the root writer. For any other writer it points to the root, from
     * which it takes the default style, base font size, unit scale, page rules and stylesheet
     * file.
     */
    private StyleWriter root;
    private ElementRules ruleCollector;
    protected HtmlStyle defaultStyle;
    /**
     * Copied from options.unitsMode. Each switch below handles 0 as relative units, 1 as px and 2
     * as pt; any other value makes those switches append nothing.
     */
    private int fontSizeMode;
    boolean relativeSize;
    float baseFontSize;
    /**
     * Divisor for relative output and multiplier for px or pt output. In relative mode it equals
     * baseFontSize. Otherwise it is the options base size divided by the template base size, so 12
     * and 10 give 1.2.
     */
    private float unitScale;
    /**
     * Named-rule cache. Only the root creates it, and only when namedRulesMode is non-zero.
     * getRule and getFlaggedRule dereference the root's cache, so they depend on that condition.
     */
    private RuleCache pageRules = null;
    /**
     * Anonymous rules. reset clears them, hasRules checks them, and writeRules prints them in
     * sorted order after the font-size rule.
     */
    java.util.HashMap namedRules = new java.util.HashMap();
    /**
     * Built lazily by getFontSizeClass and recycled by reset, so the next call after a reset
     * builds it again.
     */
    private StyleRule fontSizeRules = null;
    /**
     * Built lazily by getLengthClass and recycled by reset.
     */
    private StyleRule lengthRules = null;
    /**
     * Static pool slots. Because they are static, every writer shares them, and clearPools empties
     * them all.
     */
    static FontStyle[] fontStylePool = new FontStyle[3];
    static TextStyle[] textStylePool = new TextStyle[2];
    static BoxStyle[] boxStylePool = new BoxStyle[2];
    static ListStyle[] listStylePool = new ListStyle[2];
    static CellStyle[] cellStylePool = new CellStyle[2];
    static BlockStyle[] blockStylePool = new BlockStyle[2];
    static ElementRules spareElementRules = null;
    static NamedRule freeNamedRule = null;
    static RuleCache pHolder = null;
    static StyleRule[] rulePool = new StyleRule[3];
    static StyleBinding[] bindingPool = new StyleBinding[2];
    static StyleHolder[] holderPool = new StyleHolder[2];
    static StyleGroup freeGroup = null;
    static StyleNode[] nodePool = new StyleNode[2];
    /**
     * Scratch list of styles that apply to the element currently being styled. Each build method
     * clears and refills it, so one build call must finish reading it before another starts.
     */
    static List pathStyles = new ArrayList();
    /**
     * Maps a named style to the class flags it gets in a table cell. appendTextStyle fills it, the
     * border setters receive it, and its keys become the cell's named class list.
     */
    private static ObjectIntMap flagMap = new ObjectIntMap();

    /**
     * When root is null, this writer becomes its own root. Font-size mode and relative sizing are
     * fixed here from the options and do not change later.
     */
    StyleWriter(final HtmlDocWriter generator, final StyleWriter root) {
        super();
        this.generator = generator;
        this.options = generator.options;
        this.ruleMap = this.options.frameSpecs;
        if (this.ruleMap.isEmpty()) {
            this.ruleMap = null;
        }
        this.fontSizeMode = this.options.unitsMode;
        this.relativeSize = (this.fontSizeMode == 0);
        this.ruleCollector = ElementRules.obtain(this);
        this.root = ((root != null) ? root : this);
    }
    
    /**
     * Releases the page-rule cache and recycles both lazily built rules, then clears the anonymous
     * rules. After this, getFontSizeClass and getLengthClass rebuild their rules on the next call.
     */
    final void reset() {
        if (this.pageRules != null) {
            this.pageRules.release();
            this.pageRules = null;
        }
        this.namedRules.clear();
        if (this.fontSizeRules != null) {
            this.fontSizeRules.recycle();
            this.fontSizeRules = null;
        }
        if (this.lengthRules != null) {
            this.lengthRules.recycle();
            this.lengthRules = null;
        }
    }
    
    /**
     * Drops every pooled object and clears the shared scratch list and flag map. Because these are
     * static, this affects all writers at once.
     */
    static void clearPools() {
        Arrays.fill(StyleWriter.fontStylePool, null);
        Arrays.fill(StyleWriter.textStylePool, null);
        Arrays.fill(StyleWriter.boxStylePool, null);
        Arrays.fill(StyleWriter.listStylePool, null);
        Arrays.fill(StyleWriter.cellStylePool, null);
        Arrays.fill(StyleWriter.blockStylePool, null);
        StyleWriter.spareElementRules = null;
        StyleWriter.freeNamedRule = null;
        StyleWriter.pHolder = null;
        Arrays.fill(StyleWriter.rulePool, null);
        Arrays.fill(StyleWriter.bindingPool, null);
        Arrays.fill(StyleWriter.holderPool, null);
        StyleWriter.freeGroup = null;
        Arrays.fill(StyleWriter.nodePool, null);
        StyleWriter.pathStyles.clear();
        StyleWriter.flagMap.clear();
    }
    
    private boolean isRoot() {
        return this.root == this;
    }
    
    /**
     * The root writer loads its settings from the template. Any other writer copies the root's
     * values and then removes the template rules the root already outputs. Calling this also
     * resets inlined to false.
     */
    final void initialize(final HtmlDocument htmlDocument) {
        if (this.isRoot()) {
            final DocTemplate template = htmlDocument.getTemplateSource();
            this.defaultStyle = (HtmlStyle)template.getBaseStyle();
            // Reads the template's base font size as a float property; unitScale is derived from
            // it on the next line.
            this.baseFontSize = xyz.sellevia.util.property.ValueAccessor.getFloat(template, 34668545);
            // Relative example: a template base of 10 gives unitScale 10, so appendLength prints a
            // length of 15 as 150%. Point or pixel example: an options base of 12 gives 12 / 10 =
            // 1.2.
            this.unitScale = this.relativeSize ? this.baseFontSize : (this.options.baseFontSize.floatValue() / this.baseFontSize);
            this.ruleCollector.read(htmlDocument.getTemplateDataSource(), this.defaultStyle);
            if (this.options.namedRulesMode != 0) {
                this.pageRules = RuleCache.obtain(this);
            }
            // The stylesheet path falls back to "stylesheet.css" when the pattern has no file
            // name. It is resolved against the generator's base directory, and only the root ever
            // sets it.
            if (this.options.cssFile) {
                final StyleWriter styleWriter = this;
                String fileName = this.options.cssPatterns.getFileName();
                if (fileName == null) {
                    fileName = "stylesheet.css";
                }
                styleWriter.outputFile = new File(PathUrlUtil.resolvePath(styleWriter.generator.getBaseDir(), fileName));
            }
        }
        else {
            this.defaultStyle = this.root.defaultStyle;
            this.baseFontSize = this.root.baseFontSize;
            this.unitScale = this.root.unitScale;
            this.ruleCollector.read(htmlDocument.getTemplateDataSource(), null);
            // Drops every rule that matches one the root collector holds, so this writer outputs
            // only its own differences.
            this.ruleCollector.clearMatching(this.root.ruleCollector);
        }
        this.inlined = false;
    }
    
    /**
     * Looks up the rule, or adds it, in the root's cache. This lets every writer share one named
     * rule per style.
     */
    final NamedRule getRule(final HtmlStyle pathSpec) {
        return this.root.pageRules.getOrAdd(pathSpec);
    }
    
    /**
     * Same lookup as getRule, but it also sets the rule's first flag before returning it.
     */
    private NamedRule getFlaggedRule(final HtmlStyle pathSpec) {
        final NamedRule rule = this.root.pageRules.getOrAdd(pathSpec);
        rule.first = true;
        return rule;
    }
    
    /**
     * Returns null when the block has neither a named style nor any non-empty font or text
     * properties. Otherwise the returned binding carries the chosen named spec, its rule and the
     * anonymous rule.
     */
    StyleBinding buildStyle(final BlockElement blockElement) {
        NamedRule rule = null;
        HtmlStyle pathSpec = null;
        // The default style always heads the path list, so properties are read relative to it.
        StyleWriter.pathStyles.clear();
        StyleWriter.pathStyles.add(this.defaultStyle);
        final HtmlStyle blockSpec;
        // A block style is used only when it is named and is not the default style itself.
        if ((blockSpec = (HtmlStyle)blockElement.getPropertyValue(50331648)) != null && blockSpec.anchorName != null && blockSpec != this.defaultStyle) {
            pathSpec = blockSpec;
            rule = this.getRule(blockSpec);
            StyleWriter.pathStyles.add(blockSpec);
        }
        TextStyle textStyle = TextStyle.obtain(this);
        textStyle.load(blockElement, StyleWriter.pathStyles);
        if (textStyle.isEmpty()) {
            textStyle.recycle();
            textStyle = null;
        }
        final HtmlStyle elementSpec;
        if ((elementSpec = (HtmlStyle)blockElement.getPropertyValue(16777216)) != null && elementSpec.anchorName != null) {
            // The element's own named style becomes the binding's spec only in non-relative mode,
            // and only when no block spec was chosen. In every case it still joins the path list.
            if (!this.relativeSize && pathSpec == null) {
                pathSpec = elementSpec;
                rule = this.getRule(elementSpec);
            }
            StyleWriter.pathStyles.add(elementSpec);
        }
        FontStyle fontStyle = null;
        // In relative mode font properties are read only when there is no text style and the rule
        // has no value node. In other modes they are always read.
        if (!this.relativeSize || (textStyle == null && (rule == null || rule.valueNode == null))) {
            fontStyle = FontStyle.obtain(this);
            fontStyle.readProperties(blockElement, StyleWriter.pathStyles, false);
            if (fontStyle.isEmpty()) {
                fontStyle.recycle();
                fontStyle = null;
            }
        }
        StyleRule styleRule = null;
        if (fontStyle != null || textStyle != null) {
            styleRule = StyleRule.obtain(this);
            styleRule.setContent(fontStyle, textStyle);
        }
        StyleBinding binding = null;
        if (pathSpec != null || styleRule != null) {
            binding = StyleBinding.obtain();
            binding.set(pathSpec, rule, styleRule);
            binding.internBlock();
        }
        return binding;
    }
    
    /**
     * Builds the inline-level style for one element from the element's own named style, the
     * enclosing holder and the block binding. The returned holder carries only what those outer
     * levels do not already set. inherited records whether any outer style or the current link
     * takes part, and it picks the comparison used when trimming.
     */
    StyleHolder buildTextStyle(final ImageHandler element, final StyleBinding binding, final StyleHolder holder, final boolean includeAll) {
        boolean inherited = element.currentLink != null;
        StyleWriter.pathStyles.clear();
        StyleWriter.pathStyles.add(this.defaultStyle);
        HtmlStyle pathSpec;
        if ((pathSpec = (HtmlStyle)element.getPropertyValue(16777216)) != null) {
            if (pathSpec.anchorName != null) {
                StyleWriter.pathStyles.add(pathSpec);
                inherited = true;
            }
            else {
                pathSpec = null;
            }
        }
        // When the holder's style is the same object as pathSpec, it is not added twice, and
        // pathSpec is cleared so the result does not name it again. The binding style below gets
        // the same treatment.
        if (holder != null && holder.style != null) {
            if (holder.style != pathSpec) {
                StyleWriter.pathStyles.add(holder.style);
            }
            else {
                pathSpec = null;
            }
            inherited = true;
        }
        NamedRule reusedRule = null;
        if (binding != null && binding.style != null) {
            final HtmlStyle bindingSpec;
            if ((bindingSpec = binding.style) != pathSpec) {
                StyleWriter.pathStyles.add(bindingSpec);
            }
            else {
                pathSpec = null;
            }
            inherited = true;
            final NamedRule bindingRule;
            // The binding's rule is reused only when there is no holder and the rule has a font
            // block. With includeAll, it is reused when relative mode has a value node or the font
            // size is set. Without includeAll, it needs relative mode, a value node and no extra
            // properties.
            if (holder == null && (bindingRule = binding.rule).block != null) {
                final FontStyle bindingFont = bindingRule.block;
                if (includeAll) {
                    if ((this.relativeSize && bindingRule.valueNode != null) || bindingFont.isFontSizeSet()) {
                        reusedRule = bindingRule;
                    }
                }
                else if (this.relativeSize && bindingRule.valueNode != null && !bindingFont.hasExtraProperties()) {
                    reusedRule = bindingRule;
                }
            }
        }
        FontStyle fontStyle = FontStyle.obtain(this);
        fontStyle.readProperties(element, StyleWriter.pathStyles, includeAll);
        if (fontStyle.isEmpty()) {
            fontStyle.recycle();
            fontStyle = null;
        }
        else {
            final FontStyle holderFont;
            // Trims properties the holder's rule already sets, then trims those the binding's own
            // block sets. If nothing is left after both steps, the font style is recycled.
            if (holder != null && holder.rule != null && (holderFont = holder.rule.block) != null) {
                if (inherited) {
                    fontStyle.clearSameReferences(holderFont);
                }
                else {
                    fontStyle.clearMatching(holderFont);
                }
            }
            final FontStyle bindingOwnFont;
            if (binding != null && binding.block != null && (bindingOwnFont = binding.block.block) != null) {
                if (inherited) {
                    fontStyle.clearSameReferences(bindingOwnFont);
                }
                else {
                    fontStyle.clearMatching(bindingOwnFont);
                }
            }
            if (fontStyle.isEmpty()) {
                fontStyle.recycle();
                fontStyle = null;
            }
        }
        StyleRule styleRule = null;
        if (fontStyle != null) {
            (styleRule = StyleRule.obtain(this)).setSelector(fontStyle);
        }
        StyleHolder result = null;
        // Returns null when there is no named spec, no remaining font style and no reused rule.
        if (pathSpec != null || styleRule != null || reusedRule != null) {
            result = StyleHolder.obtain(this);
            result.assign(pathSpec, styleRule, reusedRule);
            // In relative mode a result that sets a font size becomes pending when its binding or
            // holder is pending.
            if (this.relativeSize && result.setsFontSize() && ((binding != null && binding.setsFontSize()) || (holder != null && holder.pending))) {
                result.pending = true;
            }
        }
        return result;
    }
    
    /**
     * Wraps the declarations in a temporary rule, interns it, and takes the class name with flags
     * from the interned rule. The temporary rule is then recycled, so only the interned copy stays
     * alive.
     */
    final String resolveString(final FontStyle fontStyle, final DeclarationSet declarations, final int flags) {
        final StyleRule styleRule = StyleRule.obtain(this);
        styleRule.setContent(null, declarations);
        final String nameWithFlags = styleRule.intern().nameWithFlags(flags);
        styleRule.recycle();
        return nameWithFlags;
    }
    
    /**
     * Example: an options base size of 10.5 prints "font-size: 10.5pt; " in mode 2 and "font-size:
     * 10px; " in mode 1, because intValue truncates. Mode 0 always prints medium.
     */
    final void appendFontSize(final StringBuffer sb) {
        sb.append("font-size: ");
        switch (this.fontSizeMode) {
            case 0: {
                sb.append("medium");
                break;
            }
            case 1: {
                sb.append(String.valueOf(this.options.baseFontSize.intValue()));
                sb.append("px");
                break;
            }
            case 2: {
                sb.append(formatNumber(MathUtil.round(this.options.baseFontSize.floatValue(), 1)));
                sb.append("pt");
                break;
            }
        }
        sb.append("; ");
    }
    
    /**
     * The rule is created once, under the fixed name "a0", and reused until reset. The flags only
     * change the name that is returned.
     */
    final String getFontSizeClass(final int flags) {
        if (this.fontSizeRules == null) {
            this.fontSizeRules = StyleRule.obtain(this);
            final StringBuffer sb = new StringBuffer();
            this.appendFontSize(sb);
            this.fontSizeRules.setRawNamed(sb.toString(), "a0");
        }
        return this.fontSizeRules.nameWithFlags(flags);
    }
    
    /**
     * A named spec contributes its flagged shared rule. An unnamed spec has its font properties
     * copied into an anonymous rule attached with flag 32768. An empty group goes back to the
     * pool, and null is returned.
     */
    StyleGroup buildBlockStyle(final HtmlStyle pathSpec, final StyleBinding styleBinding, final StyleHolder styleHolder) {
        final StyleGroup group = StyleGroup.obtain();
        if (pathSpec.anchorName != null) {
            group.add(this.getFlaggedRule(pathSpec));
        }
        else {
            final FontStyle fontStyle = FontStyle.obtain(this);
            fontStyle.applyTo(pathSpec);
            if (fontStyle.isEmpty()) {
                fontStyle.recycle();
            }
            else {
                final StyleRule styleRule;
                (styleRule = StyleRule.obtain(this)).setSelector(fontStyle);
                group.attach(styleRule, 32768);
            }
        }
        if (group.isEmpty()) {
            group.reset();
            return null;
        }
        // Uses the same rule as buildTextStyle's pending flag. In relative mode, a group that sets
        // a font size is marked dirty when the binding also sets one or the holder is pending.
        if (this.relativeSize && group.setsFontSize() && ((styleBinding != null && styleBinding.setsFontSize()) || (styleHolder != null && styleHolder.pending))) {
            group.dirty = true;
        }
        return group;
    }
    
    /**
     * Collects named rules from the element's layout binding, the element's own style and the
     * link, in that order. Only the link rule is flagged. Unlike the other build methods, the path
     * list does not start with the default style here.
     */
    StyleGroup buildStyleWithParents(final ImageHandler element, final HtmlStyle link, final HtmlStyle tail) {
        final StyleGroup group = StyleGroup.obtain();
        int flags = 0;
        FontStyle fontStyle = FontStyle.obtain(this);
        StyleWriter.pathStyles.clear();
        final StyleBinding binding;
        final HtmlStyle bindingSpec;
        if ((binding = element.layoutInfo) != null && (bindingSpec = binding.style) != null && bindingSpec.anchorName != null) {
            group.add(this.getRule(bindingSpec));
            StyleWriter.pathStyles.add(bindingSpec);
        }
        final HtmlStyle elementSpec;
        if ((elementSpec = (HtmlStyle)element.getPropertyValue(16777216)) != null && elementSpec.anchorName != null) {
            group.add(this.getRule(elementSpec));
            StyleWriter.pathStyles.add(elementSpec);
        }
        if (link != null && link.anchorName != null) {
            group.add(this.getFlaggedRule(link));
            StyleWriter.pathStyles.add(link);
        }
        // The link is set on the element only while properties are read, so buildTextStyle-style
        // checks of currentLink see it. It is cleared right after, so it does not leak into later
        // calls.
        element.currentLink = link;
        fontStyle.readProperties(element, StyleWriter.pathStyles, true);
        element.currentLink = null;
        if (fontStyle.isEmpty()) {
            fontStyle.recycle();
            fontStyle = null;
        }
        else {
            // Flag bits record which parts the anonymous rule holds: 32768 for the element's font,
            // 0x10000 for the tail's font. The rule is attached only when at least one bit is set.
            flags = 32768;
        }
        FontStyle tailFont = null;
        if (tail != null) {
            if (tail.anchorName != null) {
                group.setTail(this.getFlaggedRule(tail));
            }
            else {
                (tailFont = FontStyle.obtain(this)).readProperties(tail, null, true);
                if (tailFont.isEmpty()) {
                    tailFont.recycle();
                    tailFont = null;
                }
                else {
                    flags |= 0x10000;
                }
            }
        }
        if (flags != 0) {
            final StyleRule styleRule;
            (styleRule = StyleRule.obtain(this)).setContent(fontStyle, tailFont);
            group.attach(styleRule, flags);
        }
        if (group.isEmpty()) {
            group.reset();
            return null;
        }
        // Only the binding is considered for dirty here, because this method has no holder.
        if (this.relativeSize && group.setsFontSize() && binding != null && binding.setsFontSize()) {
            group.dirty = true;
        }
        return group;
    }
    
    /**
     * Returns an empty string when the spec is unnamed. Otherwise it returns the flagged shared
     * rule's text with flag 131072.
     */
    String getInlineStyle(final HtmlStyle pathSpec) {
        final StringBuffer sb = new StringBuffer();
        if (pathSpec.anchorName != null) {
            this.getFlaggedRule(pathSpec).appendTo(sb, 131072);
        }
        return sb.toString();
    }
    
    /**
     * Splits the layout style into a box part and a content part, then combines the parts into one
     * node. The node is null when there is no spec and both rules end up empty.
     */
    private StyleNode buildCompound(final HtmlStyle pathSpec, final NamedRule namedRule, final FontStyle fontStyle, StyleBase layoutStyle) {
        StyleRule contentRule = null;
        StyleRule boxRule = null;
        if (layoutStyle.isEmpty()) {
            layoutStyle.recycle();
            layoutStyle = null;
        }
        else {
            final BoxStyle boxStyle;
            // snapshot may move box properties into a separate BoxStyle. If that leaves the layout
            // style empty, it is recycled and only the box rule remains.
            if ((boxStyle = layoutStyle.snapshot()) != null) {
                (boxRule = StyleRule.obtain(this)).setValue(boxStyle);
                if (layoutStyle.isEmpty()) {
                    layoutStyle.recycle();
                    layoutStyle = null;
                }
            }
        }
        if (fontStyle != null || layoutStyle != null) {
            (contentRule = StyleRule.obtain(this)).setContent(fontStyle, layoutStyle);
        }
        StyleNode node = null;
        if (pathSpec != null || contentRule != null || boxRule != null) {
            (node = StyleNode.obtain()).init(pathSpec, namedRule, contentRule, boxRule);
            node.internRules();
        }
        return node;
    }
    
    /**
     * A named row spec is the only entry in the path list, with no default style. An unnamed spec
     * makes the cell style read the layout with no path list at all.
     */
    StyleNode buildRowStyle(final FlexLayout flexLayout) {
        NamedRule rule = null;
        final CellStyle cellStyle = CellStyle.obtain(this);
        HtmlStyle pathSpec;
        if ((pathSpec = (HtmlStyle)flexLayout.getPropertyValue(100663297)) != null && pathSpec.anchorName != null) {
            rule = this.getRule(pathSpec);
            StyleWriter.pathStyles.clear();
            StyleWriter.pathStyles.add(pathSpec);
            cellStyle.applyStyle(flexLayout, StyleWriter.pathStyles);
        }
        else {
            pathSpec = null;
            cellStyle.applyStyle(flexLayout, null);
        }
        return this.buildCompound(pathSpec, rule, null, cellStyle);
    }
    
    /**
     * Writes a class attribute for a table row that combines the row's named class with an
     * anonymous class for the row color. Nothing is written when both are empty.
     */
    void appendStyleAttribute(final StringBuffer sb, final TableHandler tableLayout) {
        final FlexContainer container = tableLayout.getRow();
        HtmlStyle pathSpec;
        if ((pathSpec = (HtmlStyle)container.getPropertyValue(117440513)) != null && pathSpec.anchorName == null) {
            pathSpec = null;
        }
        CellStyle cellStyle = null;
        // The row color is taken only when the row carries the entry and the entry does not come
        // from the named spec itself, so the spec's own color is not repeated.
        if (container.hasEntry(119537665) && (pathSpec == null || container.getChild(119537665) != pathSpec)) {
            (cellStyle = CellStyle.obtain(this)).reset();
            cellStyle.color = container.getColor(119537665);
        }
        if (pathSpec != null || cellStyle != null) {
            final StringBuffer classNames = new StringBuffer();
            if (pathSpec != null) {
                final NamedRule rule = this.getRule(pathSpec);
                // The named class always gets flag 128, plus 0x100 when the table draws borders.
                int flags = 128;
                if (tableLayout.useBorder) {
                    flags |= 0x100;
                }
                rule.appendTo(classNames, flags);
            }
            if (cellStyle != null) {
                cellStyle.computeHash();
                if (cellStyle.isEmpty()) {
                    cellStyle.recycle();
                }
                else {
                    if (classNames.length() > 0) {
                        classNames.append(' ');
                    }
                    classNames.append(this.resolveString(null, cellStyle, 128));
                }
            }
            if (classNames.length() > 0) {
                HtmlGenerator.appendClassAttribute(sb, classNames.toString());
            }
        }
    }
    
    /**
     * Builds the class list for one table cell: named spec classes from flagMap first, then the
     * cell's own anonymous class. It also sets tableLayout.width.
     */
    void appendTextStyle(final StringBuffer sb, final TableHandler tableLayout, final FlexCell flexCell) {
        // The flag map is shared and static, so it is cleared before this cell's styles are
        // recorded. A named cell spec starts with flag 512.
        StyleWriter.flagMap.clear();
        final ElementBase box = (ElementBase)flexCell.getBox();
        HtmlStyle pathSpec;
        if ((pathSpec = (HtmlStyle)box.getParentModel()) != null) {
            if (pathSpec.anchorName != null) {
                StyleWriter.flagMap.put(pathSpec, 512);
            }
            else {
                pathSpec = null;
            }
        }
        final CellStyle cellStyle;
        (cellStyle = CellStyle.obtain(this)).reset();
        // Width comes from the cell only when claimSlot returns false. For type 1, a size of 100
        // or more resets the type to 0 and writes no width; for example, 40 is kept and 100 is
        // dropped. Type 2 uses the maximum size.
        if (!flexCell.claimSlot()) {
            cellStyle.widthType = flexCell.getEnd();
            switch (cellStyle.widthType) {
                case 1: {
                    final float size;
                    if ((size = flexCell.getSize()) < 100.0f) {
                        cellStyle.width = size;
                        break;
                    }
                    cellStyle.widthType = 0;
                    break;
                }
                case 2: {
                    cellStyle.width = flexCell.getMaxSize();
                    break;
                }
            }
        }
        final float basis;
        if ((basis = flexCell.getBasis()) > 0.0f) {
            cellStyle.height = basis;
        }
        if (flexCell.hasEntry(138412033) && (pathSpec == null || flexCell.getChild(138412033) != pathSpec)) {
            cellStyle.color = flexCell.getColor(138412033);
        }
        // For each side, an outer edge uses the explicit entry when the cell or row has one.
        // Otherwise it marks the side as shared when borderFlag is set, or it uses the fallback
        // id. Inner sides always use the fallback id. Left is outer when start is 0 or less, right
        // when start + 1 reaches rowIndex, top when rowCount is 0 or less, and bottom is always
        // treated as outer.
        if (tableLayout.useBorder) {
            final FlexContainer container = tableLayout.getRow();
            final BorderStyle border = cellStyle.border;
            // Bit mask of shared sides: 1 left, 2 right, 4 top, 8 bottom.
            int sharedSides = 0;
            final int start;
            if ((start = flexCell.getStart()) <= 0) {
                if (flexCell.hasEntry(139460864) || container.hasEntry(120586496)) {
                    border.setLeftFrom(flexCell, 139460864, StyleWriter.flagMap);
                }
                else if (tableLayout.borderFlag) {
                    sharedSides = 1;
                }
                else {
                    border.setLeftFrom(flexCell, box.resolveFallbackId(139460864), StyleWriter.flagMap);
                }
            }
            else {
                border.setLeftFrom(flexCell, box.resolveFallbackId(139460864), StyleWriter.flagMap);
            }
            if (start + 1 >= tableLayout.rowIndex) {
                if (flexCell.hasEntry(139461120) || container.hasEntry(120586752)) {
                    border.setRightFrom(flexCell, 139461120, StyleWriter.flagMap);
                }
                else if (tableLayout.borderFlag) {
                    sharedSides |= 0x2;
                }
                else {
                    border.setRightFrom(flexCell, box.resolveFallbackId(139461120), StyleWriter.flagMap);
                }
            }
            else {
                border.setRightFrom(flexCell, box.resolveFallbackId(139461120), StyleWriter.flagMap);
            }
            if (tableLayout.rowCount <= 0) {
                if (flexCell.hasEntry(139461376) || container.hasEntry(120587008)) {
                    border.setTopFrom(flexCell, 139461376, StyleWriter.flagMap);
                }
                else if (tableLayout.borderFlag) {
                    sharedSides |= 0x4;
                }
                else {
                    border.setTopFrom(flexCell, box.resolveFallbackId(139461376), StyleWriter.flagMap);
                }
            }
            else {
                border.setTopFrom(flexCell, box.resolveFallbackId(139461376), StyleWriter.flagMap);
            }
            if (flexCell.hasEntry(139461632) || container.hasEntry(120587264)) {
                border.setBottomFrom(flexCell, 139461632, StyleWriter.flagMap);
            }
            else if (tableLayout.borderFlag) {
                sharedSides |= 0x8;
            }
            else {
                border.setBottomFrom(flexCell, box.resolveFallbackId(139461632), StyleWriter.flagMap);
            }
            // Shared sides are reset only when the flag map holds at least one named style.
            if (sharedSides != 0 && StyleWriter.flagMap.getSize() > 0) {
                border.resetSides(sharedSides);
            }
        }
        if (flexCell.hasEntry(141557761) && (pathSpec == null || flexCell.getChild(141557761) != pathSpec)) {
            cellStyle.wrap = (Boolean)flexCell.getPropertyValue(141557761);
        }
        final BoxSpacing padding;
        (padding = cellStyle.padding).readValues(flexCell, ElementProperties.tableCellPaddingIds);
        // When there is no named spec, or the table has padding, the content width is the maximum
        // size minus both horizontal paddings. Example: maxSize 100, no cell padding, paddingX and
        // paddingY both 4 gives 100 - 4 * 2 = 92. Otherwise the table padding is added, the sum is
        // rounded to one decimal, and left and right are subtracted.
        if (pathSpec == null || tableLayout.paddingX != 0.0f || tableLayout.paddingY != 0.0f) {
            if (!padding.isSet() && tableLayout.paddingX == tableLayout.paddingY) {
                tableLayout.width = flexCell.getMaxSize() - tableLayout.paddingX * 2.0f;
            }
            else {
                padding.addSymmetric(tableLayout.paddingX, tableLayout.paddingY);
                padding.round(1);
                tableLayout.width = flexCell.getMaxSize() - padding.left - padding.right;
            }
        }
        else {
            // With a named spec and no table padding, the width uses only the cell's own padding.
            // The edges are then read again against the named spec.
            tableLayout.width = flexCell.getMaxSize() - padding.left - padding.right;
            StyleWriter.pathStyles.clear();
            StyleWriter.pathStyles.add(pathSpec);
            padding.readEdges(flexCell, ElementProperties.tableCellPaddingIds, StyleWriter.pathStyles);
        }
        // The width is clamped at zero, because padding larger than the cell would otherwise make
        // it negative.
        if (tableLayout.width < 0.0f) {
            tableLayout.width = 0.0f;
        }
        final StringBuffer classNames = new StringBuffer();
        // Each named style in the flag map adds its shared rule's class with the flags collected
        // for it. The anonymous cell class follows with flag 512.
        final Iterator<HtmlStyle> iterator = StyleWriter.flagMap.keys().iterator();
        while (iterator.hasNext()) {
            final HtmlStyle stylePath;
            this.getRule(stylePath = iterator.next()).appendTo(classNames, StyleWriter.flagMap.get(stylePath));
        }
        cellStyle.computeHash();
        if (cellStyle.isEmpty()) {
            cellStyle.recycle();
        }
        else {
            if (classNames.length() > 0) {
                classNames.append(' ');
            }
            classNames.append(this.resolveString(null, cellStyle, 512));
        }
        if (classNames.length() > 0) {
            HtmlGenerator.appendClassAttribute(sb, classNames.toString());
        }
    }
    
    /**
     * Combines the list's own style with its font properties, read against the default style plus
     * any named spec. buildCompound then splits and joins these into one node.
     */
    StyleNode buildNodeStyle(final ListElement listElement) throws GeneratorException {
        ListStyle listStyle = ListStyle.obtain(this);
        listStyle.load(listElement);
        if (listStyle.isEmpty()) {
            listStyle.recycle();
            listStyle = null;
        }
        HtmlStyle pathSpec = (HtmlStyle)listElement.getPropertyValue(16777216);
        NamedRule rule = null;
        StyleWriter.pathStyles.clear();
        StyleWriter.pathStyles.add(this.defaultStyle);
        if (pathSpec != null && pathSpec.anchorName != null) {
            rule = this.getRule(pathSpec);
            StyleWriter.pathStyles.add(pathSpec);
        }
        else {
            pathSpec = null;
        }
        FontStyle fontStyle = FontStyle.obtain(this);
        fontStyle.readProperties(listElement, StyleWriter.pathStyles, false);
        if (fontStyle.isEmpty()) {
            fontStyle.recycle();
            fontStyle = null;
        }
        return this.buildCompound(pathSpec, rule, fontStyle, listStyle);
    }
    
    /**
     * Works like buildRowStyle, but for block measurements: a named spec is the only path entry,
     * and an unnamed one reads with no path list.
     */
    StyleNode buildSimpleStyle(final BlockElement blockElement) {
        NamedRule rule = null;
        final BlockStyle blockStyle = BlockStyle.obtain(this);
        HtmlStyle pathSpec;
        if ((pathSpec = (HtmlStyle)blockElement.getPropertyValue(184549377)) != null && pathSpec.anchorName != null) {
            rule = this.getRule(pathSpec);
            StyleWriter.pathStyles.clear();
            StyleWriter.pathStyles.add(pathSpec);
            blockStyle.measure(blockElement, StyleWriter.pathStyles);
        }
        else {
            pathSpec = null;
            blockStyle.measure(blockElement, null);
        }
        return this.buildCompound(pathSpec, rule, null, blockStyle);
    }
    
    /**
     * Wraps the spacing in a box style and turns it into an interned class name with the given
     * flags.
     */
    final String formatValue(final BoxSpacing boxSpacing, final int flags) {
        final BoxStyle boxStyle = BoxStyle.obtain(this);
        boxStyle.setSpacing(boxSpacing);
        return this.resolveString(null, boxStyle, flags);
    }
    
    /**
     * The rule is created once, with the shared scratch spacing cleared and only its left side set
     * to 0, then interned and cached until reset. The class name always uses flag 4.
     */
    final String getLengthClass(final int flags) {
        if (this.lengthRules == null) {
            final BoxSpacing empty;
            (empty = BoxSpacing.EMPTY).clear();
            empty.setLeft(0.0f);
            final BoxStyle boxStyle;
            (boxStyle = BoxStyle.obtain(this)).setSpacing(empty);
            final StyleRule styleRule;
            (styleRule = StyleRule.obtain(this)).setValue(boxStyle);
            this.lengthRules = styleRule.intern();
            styleRule.recycle();
        }
        return this.lengthRules.nameWithFlags(4);
    }
    
    /**
     * Uses the shared static scratch spacing, which is cleared before each use, with every side
     * set to the length.
     */
    final String formatLength(final float length, final int flags) {
        final BoxSpacing empty;
        (empty = BoxSpacing.EMPTY).clear();
        empty.setAll(length);
        return this.formatValue(empty, 1);
    }
    
    /**
     * Produces an empty div whose only content is the class for the given length on all sides.
     */
    final String spacerDiv(final float length) {
        final StringBuffer sb;
        (sb = new StringBuffer()).append("<div class=\"");
        sb.append(this.formatLength(length, 1));
        sb.append("\"></div>");
        return sb.toString();
    }
    
    /**
     * Examples: mode 0 with unitScale 10 turns 15 into 150%. Mode 1 with scale 1.2 turns 10 into
     * 12px. Mode 2 with scale 1.2 turns 10 into 12.0, which formatNumber prints as "12pt".
     */
    final void appendLength(final StringBuffer sb, final float length) {
        switch (this.fontSizeMode) {
            case 0: {
                sb.append(String.valueOf(MathUtil.roundToInt(length / this.unitScale * 100.0f)));
                sb.append('%');
                break;
            }
            case 1: {
                sb.append(String.valueOf(MathUtil.roundToInt(length * this.unitScale)));
                sb.append("px");
                break;
            }
            case 2: {
                sb.append(formatNumber(MathUtil.round(length * this.unitScale, 1)));
                sb.append("pt");
                break;
            }
        }
    }
    
    /**
     * Zero prints a unitless "0" and negative infinity prints auto. Otherwise, mode 0 prints em
     * rounded to two decimals; for example, 5 with unitScale 10 gives 0.5, printed as ".5em".
     */
    final void appendLengthOrAuto(final StringBuffer sb, final float length) {
        if (length == 0.0f) {
            sb.append('0');
            return;
        }
        if (length == Float.NEGATIVE_INFINITY) {
            sb.append("auto");
            return;
        }
        switch (this.fontSizeMode) {
            case 0: {
                sb.append(formatNumber(MathUtil.round(length / this.unitScale, 2)));
                sb.append("em");
                break;
            }
            case 1: {
                sb.append(String.valueOf(MathUtil.roundToInt(length * this.unitScale)));
                sb.append("px");
                break;
            }
            case 2: {
                sb.append(formatNumber(MathUtil.round(length * this.unitScale, 1)));
                sb.append("pt");
                break;
            }
        }
    }
    
    /**
     * A zero pixel count prints "0" with no unit, and negative infinity prints auto.
     */
    final void appendPixels(final StringBuffer sb, final float length) {
        if (length == Float.NEGATIVE_INFINITY) {
            sb.append("auto");
            return;
        }
        final int pixels;
        sb.append(String.valueOf(pixels = this.toPixels(length)));
        if (pixels != 0) {
            sb.append("px");
        }
    }
    
    /**
     * Mode 0 converts em to pixels at 16 px per em: length 15 with unitScale 10 gives 24. Mode 2
     * converts points at 0.75 pt per pixel: 9 scaled points give 12. Any other mode returns 0.
     */
    final int toPixels(final float length) {
        int pixels = 0;
        switch (this.fontSizeMode) {
            case 0: {
                pixels = MathUtil.roundToInt(length / this.unitScale * 16.0f);
                break;
            }
            case 1: {
                pixels = MathUtil.roundToInt(length * this.unitScale);
                break;
            }
            case 2: {
                pixels = MathUtil.roundToInt(length * this.unitScale / 0.75f);
                break;
            }
        }
        return pixels;
    }
    
    /**
     * Strips a trailing ".0" ("12.0" becomes "12") or a leading zero ("0.5" becomes ".5").
     * Negative values keep their leading "-0.", so "-0.5" is returned unchanged.
     */
    private static String formatNumber(final float value) {
        String s = String.valueOf(value);
        if (s.endsWith(".0")) {
            s = s.substring(0, s.length() - 2);
        }
        else if (s.startsWith("0.")) {
            s = s.substring(1);
        }
        return s;
    }
    
    /**
     * Color.equals compares the full ARGB value, so a separately created color with zero alpha is
     * not black. It falls through to toHtmlColor unless it is the TRANSPARENT instance itself.
     */
    static String colorToCss(final Color color) {
        if (color == null || color.equals(Color.black)) {
            return "black";
        }
        if (color == StyleWriter.TRANSPARENT) {
            return "transparent";
        }
        return SwingUtils.toHtmlColor(color);
    }
    
    private boolean hasRules() {
        return this.fontSizeRules != null || !this.namedRules.isEmpty();
    }
    
    /**
     * newline controls whether a blank line comes before each rule. The first rule follows the
     * caller's choice, and every later rule gets a blank line. When descriptions are on, the
     * header comment writes that first blank line itself.
     */
    private void writeRules(final GeneratorContext generatorContext, boolean newline) {
        if (!this.hasRules()) {
            return;
        }
        if (this.options.namedRulesDescriptions) {
            if (newline) {
                generatorContext.writeNewline();
                newline = false;
            }
            writeComment(generatorContext, "ANONYMOUS RULES");
        }
        if (this.fontSizeRules != null) {
            if (newline) {
                generatorContext.writeNewline();
            }
            this.fontSizeRules.writeTo(generatorContext, newline);
            newline = true;
        }
        final List list;
        // Named rules are copied and sorted by their natural order, so output does not depend on
        // the map's iteration order.
        Collections.sort(list = new ArrayList(this.namedRules.values()));
        for (final StyleRule styleRule : (List<StyleRule>) list) {
            if (newline) {
                generatorContext.writeNewline();
            }
            styleRule.writeTo(generatorContext, newline);
            newline = true;
        }
    }
    
    static void writeComment(final GeneratorContext generatorContext, final String s) {
        final StringBuffer sb;
        (sb = new StringBuffer()).append("/*===== ");
        sb.append(s);
        sb.append(" =====*/");
        generatorContext.writeLineBreak(true);
        generatorContext.writeRaw(sb.toString());
        generatorContext.writeLineBreak(true);
    }
    
    /**
     * With a stylesheet file, the page links to the root's file by a path relative to the page,
     * with forward slashes. The head style block then holds only what the file lacks. Without a
     * file, every rule goes into the head style block.
     */
    final void writeHead(final GeneratorContext generatorContext, final HtmlDocWriter htmlDocWriter, final PropertyNode propertyNode) {
        if (this.options.cssFile) {
            generatorContext.writeNewline();
            generatorContext.writeFormatted("<link rel=\"stylesheet\" type=\"text/css\" href=\"%1%\" title=\"Style\"%2%", htmlDocWriter.toRelativePath(this.root.outputFile).replace(File.separatorChar, '/'), this.options.emptyTagEnd);
            // For the root writer, rules from the given property node that are not already in the
            // root's collector are written inline, and only when some remain.
            if (this.isRoot()) {
                final ElementRules headRules = ElementRules.obtain(this);
                headRules.read(propertyNode, null);
                headRules.clearMatching(this.ruleCollector);
                if (headRules.needsOutput(null, false, false)) {
                    generatorContext.writeNewline();
                    generatorContext.writeText("<style type=\"text/css\">");
                    headRules.writeRules(generatorContext, true, null, false, false);
                    generatorContext.writeNewline();
                    generatorContext.writeText("</style>");
                }
                headRules.release();
            }
            else {
                // For any other writer, its own collector rules and anonymous rules are written
                // inline, because the shared file holds only the root's rules.
                final boolean needed;
                if ((needed = this.ruleCollector.needsOutput(null, false, this.inlined)) || this.hasRules()) {
                    generatorContext.writeNewline();
                    generatorContext.writeText("<style type=\"text/css\">");
                    if (needed) {
                        this.ruleCollector.writeRules(generatorContext, true, null, false, this.inlined);
                    }
                    this.writeRules(generatorContext, true);
                    generatorContext.writeNewline();
                    generatorContext.writeText("</style>");
                }
            }
        }
        else {
            generatorContext.writeNewline();
            generatorContext.writeText("<style type=\"text/css\">");
            if (this.ruleCollector.needsOutput(this.ruleMap, true, this.inlined)) {
                this.ruleCollector.writeRules(generatorContext, true, this.ruleMap, true, this.inlined);
            }
            if (this.pageRules != null) {
                this.pageRules.writeAll(generatorContext, true);
            }
            this.writeRules(generatorContext, true);
            generatorContext.writeNewline();
            generatorContext.writeText("</style>");
        }
    }
    
    /**
     * Set only on the root, and only when a stylesheet file is used. Other writers reach it
     * through root.
     */
    private File outputFile = null;
    /**
     * Passed to needsOutput and writeRules for every collector write. initialize resets it to
     * false.
     */
    boolean inlined;
    
    /**
     * Writes the stylesheet in the options' charset. The template's sections are copied as text,
     * and every section of kind 3 is replaced by the rule output. Without a template, the
     * generator's footer comment comes first, followed by the rules.
     */
    final void writeFile(final GeneratorContext generatorContext) throws GeneratorException {
        this.generator.getDocumentContext().reportFileStatus("Generating ", this.outputFile, false);
        this.generator.getDocumentContext().checkCancelled();
        final TemplateFile cssPatterns = this.options.cssPatterns;
        PrintWriter writer = null;
        try {
            final PrintWriter printWriter;
            writer = (printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(this.outputFile), this.options.getCharset())));
            generatorContext.setPrintWriter(printWriter);
            if (!cssPatterns.isEmpty()) {
                final Iterator iterator = cssPatterns.getParts().iterator();
                while (iterator.hasNext()) {
                    final TemplateSection templateSection;
                    switch ((templateSection = (TemplateSection)iterator.next()).kind) {
                        case 3: {
                            if (this.ruleCollector.needsOutput(this.ruleMap, true, this.inlined)) {
                                this.ruleCollector.writeRules(generatorContext, false, this.ruleMap, true, this.inlined);
                            }
                            if (this.pageRules != null) {
                                this.pageRules.writeAll(generatorContext, false);
                            }
                            this.writeRules(generatorContext, false);
                            break;
                        }
                        default: {
                            generatorContext.writeText(templateSection.text);
                            break;
                        }
                    }
                }
            }
            else {
                generatorContext.writeText(this.generator.footerComment());
                if (this.ruleCollector.needsOutput(this.ruleMap, true, this.inlined)) {
                    this.ruleCollector.writeRules(generatorContext, true, this.ruleMap, true, this.inlined);
                }
                if (this.pageRules != null) {
                    this.pageRules.writeAll(generatorContext, true);
                }
                this.writeRules(generatorContext, true);
            }
            // PrintWriter swallows I/O errors, so the writer is closed and then checkError is
            // tested to turn a failure into an IOException. Setting writer to null keeps the
            // finally block from closing it a second time.
            writer.close();
            writer = null;
            if (printWriter.checkError()) {
                throw new IOException("Error writing " + this.outputFile);
            }
        }
        catch (IOException ex) {
            // Every IOException, including a failure to open the file, is rethrown wrapped in a
            // GeneratorException.
            throw new GeneratorException(ex, null);
        }
        finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
    
    /**
     * With a CSS file, absolute paths become relative to the stylesheet's directory and relative
     * paths stay as given. Without one, the generator resolves the link. Separators always become
     * '/'.
     */
    final String resolvePath(String s) {
        if (this.outputFile != null) {
            final File file;
            if ((file = new File(s)).isAbsolute()) {
                s = PathUrlUtil.relativize(this.outputFile.getAbsoluteFile().getParentFile(), file);
            }
        }
        else {
            s = this.generator.toRelativePath(s);
        }
        return s.replace(File.separatorChar, '/');
    }
}
