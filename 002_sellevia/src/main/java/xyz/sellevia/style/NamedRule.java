/*
 * Turns one HtmlStyle into a named CSS class and writes the selectors that class needs. load
 * chooses a font block and a value style from the style's kind and drops any that come out empty.
 * While HTML is written, each appendTo call ORs a target token into priority and counts the
 * reference. writeTo first emits the rule bodies it finds in the sheet's ruleMap under keys such
 * as tag.name and clears the token bits they cover, then generates selectors for the bits that
 * remain. getPriority and compareName give the sort order that RuleCache.writeAll uses, and obtain
 * and release recycle instances through one static spare.
 */
package xyz.sellevia.style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.StringUtil;

/**
 * A named CSS rule built from one HtmlStyle. Rules in the same anchor group are chained
 * through next, and priority collects every token this rule was referenced under.
 */
final class NamedRule extends NamedStyle
{
    /**
     * The style this rule was loaded from; setIndex, compareName and the description comment read
     * its anchor name, name and description.
     */
    private HtmlStyle element;
    /**
     * Copy of anchor.getType(). It selects the font and value styles in load, the sort priority,
     * and which tag selectors writeTo tries; kinds 0 through 5 are handled.
     */
    private int kind;
    /**
     * Numeric suffix set by setIndex. load sets it to 0, which means the bare anchor name, and
     * RuleCache continues chain numbering from it.
     */
    private int index;
    /**
     * Number of appendTo calls since load, printed as References in the description comment.
     */
    private int refCount;
    /**
     * Next rule in the same anchor group chain, linked by RuleCache.getOrAdd.
     */
    NamedRule next = null;
    /**
     * When true on a kind 0 rule, getPriority returns one above the kind's usual value, which
     * places the rule under the hyperlink heading. load resets it to false.
     */
    boolean first;

    private NamedRule()
    {
    }

    /*
    ********************************************************************
    * Cache support
    ********************************************************************
    */

    //  invoked by RuleCache
    static NamedRule obtain(StyleWriter parent)
    {
        NamedRule rule;
        // freeNamedRule is one static slot, so obtain and release share a single spare instance across
        // all writers.
        if ((rule = StyleWriter.freeNamedRule) != null)
            StyleWriter.freeNamedRule = null;
        else
            rule = new NamedRule();

        // Only sheet is set here; load must follow before the rule is used, since it fills in all
        // other content.
        rule.sheet = parent;
        return rule;
    }

    //  invoked by RuleCache
    final void release()
    {
        // Content is cleared before the instance is offered as the spare.
        super.clear();

        this.element = null;
        this.next = null;

        // Only an empty slot is filled; when a spare is already held, this instance is not kept.
        if (StyleWriter.freeNamedRule == null)
            StyleWriter.freeNamedRule = this;
    }

    /*
    ********************************************************************
    * Content
    ********************************************************************
    */

    //  invoked by RuleCache
    final void load(HtmlStyle anchor)
    {
        this.element = anchor;
        this.kind = anchor.getType();

        this.first = false;

        // The head of an anchor group keeps the bare anchor name; setIndex replaces it with a
        // numbered name for later chain members.
        this.name = anchor.anchorName;

        this.index = 0;

        DeclarationSet valueStyle = null;

        //  Only kinds 0 and 1 carry a font style.
        
        if (this.kind == 0 ||
                this.kind == 1)
        {
            // Only kinds 0 and 1 get a font block. An empty block is recycled at once and leaves
            // fontSizeSet false. Otherwise fontSizeSet records whether a font size was set.
            this.block = FontStyle.obtain(this.sheet);
            // The font block reads the anchor's settings, and whether it comes out empty decides
            // whether the rule keeps it.
            this.block.applyTo(anchor);

            if (this.block.isEmpty())
            {
                this.block.recycle();
                this.block = null;
                this.fontSizeSet = false;
            }
            else
                this.fontSizeSet = this.block.isFontSizeSet();
        }

        // Value style by kind: 1 uses TextStyle, 2 to 4 use CellStyle and 5 uses BlockStyle. Any
        // other kind, such as 6, gets none, and valueNode is not assigned here.
        switch (this.kind)
        {
            case 1:
                valueStyle = TextStyle.obtain(this.sheet);
                break;

            case 2:
            case 3:
            case 4:
                valueStyle = CellStyle.obtain(this.sheet);
                break;

            case 5:
                valueStyle = BlockStyle.obtain(this.sheet);
                break;

            default:
                break;
        }

        if (valueStyle != null)
        {
            // An empty value style is recycled and not stored, so RuleCache compares, and writeTo
            // emits, only non-empty content.
            valueStyle.applyTo(anchor);

            if (valueStyle.isEmpty())
                valueStyle.recycle();
            else
                this.valueNode = valueStyle;
        }

        // Counting restarts from zero on each load, because appendTo increments this value.
        this.refCount = 0;
    }

    /*
    ********************************************************************
    * Index ops
    ********************************************************************
    */

    //  sort priority of this rule's kind; 100 for unknown kinds
    final int getPriority()
    {
        int i;

        // Kinds outside the table give 100. With PRIORITY_ORDER {5,4,0,1,2,3}, kind 2 gives 0,
        // kind 3 gives 1, kind 4 gives 2, kind 5 gives 3, kind 1 gives 4 and kind 0 gives 5, or 6
        // when first is set. RuleCache also uses this value to choose a group heading.
        if (this.kind < 0 || this.kind >= RuleCache.PRIORITY_ORDER.length)
            i = 100;
        else if (this.kind == 0 && this.first)
            i = RuleCache.PRIORITY_ORDER[this.kind] + 1;
        else
            i = RuleCache.PRIORITY_ORDER[this.kind];

        return i;
    }

    @Override
    public final int compareName(NamedStyle arg)
    {
        // Orders by priority first and only then by element. The argument must be a NamedRule,
        // otherwise the cast throws.
        int i = getPriority() - ((NamedRule )arg).getPriority();
        if (i != 0)
            return i;

        // Equal priorities fall back to HtmlStyle.compareByName on the two source styles.
        return this.element.compareByName(((NamedRule )arg).element);
    }

    final boolean setsFontSize()
    {
        // True only when a font block exists and reports hasFontSize. Rules without a block always
        // give false.
        if (this.block != null && this.block.hasFontSize())
            return true;

        return false;
    }

    /*
    ********************************************************************
    * Name ops
    ********************************************************************
    */

    final void setIndex(int i)
    {
        // The name is rebuilt from the anchor name on each call, so repeated calls do not stack
        // suffixes: anchor name Body with i = 2 gives Body-2.
        StringBuffer buffer = new StringBuffer();

        buffer.append(this.element.anchorName);
        buffer.append('-');
        buffer.append(String.valueOf(i));

        this.name = buffer.toString();
        this.index = i;
    }

    final int getIndex()
    {
        return this.index;
    }

    final void appendTo(StringBuffer arg, int alignToken)
    {
        // Here priority is a bit set of every target token the rule was referenced under, not the
        // sort value from getPriority; writeAll treats zero as never referenced.
        this.priority |= alignToken;

        // Class names already in the buffer are separated by a space, as a class attribute
        // requires.
        if (arg.length() > 0)
            arg.append(' ');

        arg.append(this.name);

        // A kind 1 rule referenced with token 2 gets the -text variant, which matches the div
        // selector with the -text suffix that writeTo writes for that bit. Example: buffer "a",
        // name P and token 2 give "a P-text".
        if (kind == 1 &&
                alignToken == 2)
        {
            arg.append("-text");
        }

        this.refCount++;
    }

    /*
    ********************************************************************
    * Write
    ********************************************************************
    */

    private boolean addMatchingRule(List list, String tag, String suffix)
    {
        // The lookup key is tag, dot, rule name and an optional suffix, for example
        // div.Body-1-text.
        StringBuffer buffer = new StringBuffer();
        buffer.append(tag);
        buffer.append('.');
        buffer.append(this.name);

        if (suffix != null)
            buffer.append(suffix);

        String key = buffer.toString();

        RuleBody rule = null;
        // ruleMap must be non-null here; writeTo checks it before calling. A found body is given
        // the key and added to the list once, so a body reached through two tags is written one
        // time. Returning true lets the caller clear that token bit, so no generated selector
        // repeats it.
        if ((rule = (RuleBody )this.sheet.ruleMap.get(key)) != null)
        {
            rule.add(key);

            if (!list.contains(rule))
                list.add(rule);

            return true;
        }

        return false;
    }

    /*
    ********************************************************************
    * Write(main logic)
    ********************************************************************
    */

    final boolean writeTo(GeneratorContext out, boolean writeln,
                boolean lineBreak)
    {
        // writeln means output already precedes this rule and a newline must separate it;
        // lineBreak asks for a line break first.
        if (writeln)
            out.writeNewline();

        if (lineBreak)
            out.writeLineBreak(true);

        boolean withComments = false;
        // The comments option is also the return value. writeAll passes it back as lineBreak,
        // so the next rule gets its line break from that flag.
        if (withComments = this.sheet.options.namedRulesDescriptions)
        {
            // With comments on, a rule that follows other output without a requested break still
            // gets one, so its comment block stands apart.
            if (writeln && !lineBreak)
                out.writeLineBreak(true);

            StringBuffer buffer = new StringBuffer();

            // The text gives the source style name, the reference count and, after a blank line,
            // any description.
            StringUtil.appendFormat(buffer, "Generated from style: \"%1%\"\n",
                    this.element.getName());

            StringUtil.appendFormat(buffer, "References: %1%",
                        String.valueOf(this.refCount));

            String desc = this.element.getDescription();
            if (desc.length() > 0)
            {
                buffer.append('\n');
                buffer.append('\n');
                buffer.append(desc);
            }

            desc = buffer.toString();
            desc = StringUtil.sanitize(desc, "/*");
            desc = StringUtil.sanitize(desc, "*/");

            desc = StringUtil.wrap(desc, 80);
            buffer.setLength(0);
            buffer.append("/*");
            buffer.append('\n');

            Iterator i = StringUtil.split(desc, '\n', false).iterator();
            while (i.hasNext())
                buffer.append(" * ").append(i.next()).append('\n');

            buffer.append(" */");

            out.writeRaw(buffer.toString());
        }

        // Starts with every token recorded by appendTo. Each token met by a ruleMap body is
        // cleared, so the generated selectors below cover only tokens that have none.
        int remainingToken = this.priority;
        int currentToken;
        
        // Without a ruleMap no bodies are merged, and every token falls through to generated
        // output.
        if (this.sheet.ruleMap != null)
        {
            List matchList = new ArrayList();
            switch (this.kind)
            {
                case 0:
                    
                    if ((remainingToken & 1) != 0 &&
                        addMatchingRule(matchList, "div", null))
                    {
                        remainingToken &= ~1;
                    }
                    
                    if ((remainingToken & 0x800) != 0 &&
                        addMatchingRule(matchList, "span", null))
                    {
                        remainingToken &= ~0x800;
                    }
                
                    if ((remainingToken & 8) != 0 &&
                        addMatchingRule(matchList, "ol", null))
                    {
                        remainingToken &= ~8;
                    }
                    
                    if ((remainingToken & 0x10) != 0 &&
                        addMatchingRule(matchList, "ul", null))
                    {
                        remainingToken &= ~0x10;
                    }
                        
                    // 0x28000 covers both anchor bits, 0x20000 and 0x8000. Finding an a body
                    // clears both, and a:hover is tried whenever either bit is set, clearing
                    // 0x10000 on success.
                    if ((remainingToken & 0x28000) != 0)
                    {
                        if (addMatchingRule(matchList, "a", null))
                            remainingToken &= ~0x28000;
                                
                        if (addMatchingRule(matchList, "a:hover", null))
                            remainingToken &= ~0x10000;
                    }
                    
                    // 0x10000 is still set here only if the hover lookup above did not run or
                    // found nothing.
                    if ((remainingToken & 0x10000) != 0)
                    {
                        if (addMatchingRule(matchList, "a:hover", null))
                            remainingToken &= ~0x10000;
                    }
                    break;
                    
                case 1:
                    if ((remainingToken & 1) != 0 &&
                        addMatchingRule(matchList, "div", null))
                    {
                        remainingToken &= ~1;
                    }
                    
                    if ((remainingToken & 2) != 0 &&
                        addMatchingRule(matchList, "div", "-text"))
                    {
                        remainingToken &= ~2;
                    }

                    if ((remainingToken & 0x800) != 0 &&
                        addMatchingRule(matchList, "span", null))
                    {
                        remainingToken &= ~0x800;
                    }
                        
                    // The hover body is merged without a token check and clears no bit.
                    if ((remainingToken & 0x8000) != 0)
                    {
                        if (addMatchingRule(matchList, "a", null))
                            remainingToken &= ~0x8000;

                        //  captures any hover settings that may exist in cache
                        addMatchingRule(matchList, "a:hover", null);
                    }   
                    break;
                    
                case 2:
                    
                    if ((remainingToken & 0x40) != 0 &&
                        addMatchingRule(matchList, "table", null))
                    {
                        remainingToken &= ~0x40;
                    }
                
                    if ((remainingToken & 0x400) != 0 &&
                        addMatchingRule(matchList, "td", null))
                    {
                        remainingToken &= ~0x400;
                    }
                
                    if ((remainingToken & 0x2000) != 0 &&
                        addMatchingRule(matchList, "div", null))
                    {
                        remainingToken &= ~0x2000;
                    }
                    break;
                    
                case 3:
                    if ((remainingToken & 0x80) != 0 &&
                        addMatchingRule(matchList, "tr", null))
                    {
                        remainingToken &= ~0x80;
                    }
                
                    if ((remainingToken & 0x400) != 0 &&
                        addMatchingRule(matchList, "td", null))
                    {
                        remainingToken &= ~0x400;
                    }
                    break;
                    
                case 4:
                
                    if ((remainingToken & 0x200) != 0 &&
                        addMatchingRule(matchList, "td", null))
                    {
                        remainingToken &= ~0x200;
                    }
                    break;
                    
                case 5:
                    if ((remainingToken & 0x1000) != 0 &&
                        addMatchingRule(matchList, "hr", null))
                    {
                        remainingToken &= ~0x1000;
                    }
                        
                    if ((remainingToken & 0x2000) != 0 &&
                        addMatchingRule(matchList, "div", null))
                    {
                        remainingToken &= ~0x2000;
                    }
                    break;

                default:
                    break;
            }

            // Bodies are written in the order their keys matched. After the first, writeln is
            // true, so each later body starts on a new line, and each body is cleared once
            // written.
            if (!matchList.isEmpty())
            {
                Iterator i = matchList.iterator();
                RuleBody b = null;

                while (i.hasNext())
                {
                    b = (RuleBody )i.next();

                    if (writeln)
                        out.writeNewline();

                    out.writeText(b.toCss(withComments));

                    writeln = true;
                    b.clear();
                }
            }
        }

        // Generated selectors for the tokens left after merging, one block per kind.
        if (remainingToken != 0)
        {
            int alignToken;
            
            StringBuffer buffer = new StringBuffer();
            StyleWriter ctx = this.sheet;
            switch (kind)
            {
                case 0:
                    // When the block has extra properties, div (bits 1 or 2), ol and ul share a
                    // rule holding only font properties, and their bits are cleared; the fuller
                    // rule below then covers the rest.
                    if (this.block != null && this.block.hasExtraProperties())
                    {
                        if ((alignToken = (remainingToken & 3)) != 0)
                        {
                            appendName(buffer, "div");
                            remainingToken &= ~alignToken;
                        }

                        if ((remainingToken & 8) != 0)
                        {
                            appendName(buffer, "ol");
                            remainingToken &= ~8;
                        }

                        if ((remainingToken & 0x10) != 0)
                        {
                            appendName(buffer, "ul");
                            remainingToken &= ~0x10;
                        }

                        if (buffer.length() > 0)
                        {
                            buffer.append(" { ");
                            this.block.writeFontProperties(buffer);
                            buffer.append('}');

                            if (writeln)
                                out.writeNewline();

                            out.writeText(buffer.toString());
                            writeln = true;
                            buffer.setLength(0);
                        }
                    }

                    // Bit 0x20000 without 0x8000 yields an empty a rule; when 0x8000 is also set,
                    // a goes into the combined rule below instead.
                    if ((remainingToken & 0x20000) != 0 &&
                            (remainingToken & 0x8000) == 0)
                    {
                        remainingToken &= ~0x20000;
                        appendName(buffer, "a");
                        buffer.append(" { }");

                        if (writeln)
                            out.writeNewline();

                        out.writeText(buffer.toString());
                        writeln = true;
                        buffer.setLength(0);
                    }
                    
                    // All remaining kind 0 tokens share one selector list with the whole font
                    // block. Example: tokens 0x800 and 0x10000 give span and a:hover selectors
                    // sharing one body.
                    if (remainingToken != 0)
                    {
                        // div is added here only if the extra-properties branch above did not
                        // already take bits 1 and 2.
                        if ((alignToken = (remainingToken & 3)) != 0)
                        {
                            appendName(buffer, "div");
                        }
                        
                        if ((remainingToken & 0x800) != 0)
                            appendName(buffer, "span");
                            
                        if ((remainingToken & 8) != 0)
                            appendName(buffer, "ol");
                        
                        if ((remainingToken & 0x10) != 0)
                            appendName(buffer, "ul");
                            
                        if ((remainingToken & 0x8000) != 0)
                            appendName(buffer, "a");
                            
                        if ((remainingToken & 0x10000) != 0)
                            appendName(buffer, "a:hover");
                        
                        buffer.append(" { ");
                        
                        if (this.block != null)
                            this.block.appendTo(buffer, 0);
                            
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                    }
                    
                    break;
                    
                case 1:
                    if ((remainingToken & 1) != 0)
                    {
                        appendName(buffer, "div");
                        
                        buffer.append(" { ");
                        if (this.block != null)
                        {
                            // With relativeSize on and a value style present, the font properties
                            // move from the div rule to the span rule for bit 0x800; otherwise the
                            // div rule carries them.
                            if (!ctx.relativeSize || this.valueNode == null)
                                this.block.writeFontProperties(buffer);
                        }
                        
                        if (this.valueNode != null)
                            this.valueNode.appendTo(buffer, 0);
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                        writeln = true;
                    }

                    // The -text div gets only font properties, matching the class that appendTo
                    // writes for token 2.
                    if ((remainingToken & 2) != 0)
                    {
                        buffer.setLength(0);
                        appendName(buffer, "div");
                        buffer.append("-text");
                        
                        buffer.append(" { ");
                        if (this.block != null)
                            this.block.writeFontProperties(buffer);
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                        writeln = true;
                    }
                    
                    if ((remainingToken & 0x800) != 0)
                    {
                        buffer.setLength(0);
                        appendName(buffer, "span");
                        
                        buffer.append(" { ");
                        if (this.block != null)
                        {
                            if (ctx.relativeSize && this.valueNode != null)
                                this.block.writeFontProperties(buffer);
                            
                            // When a block exists, its background always goes on the span rule.
                            this.block.writeBackground(buffer);
                        }
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                        writeln = true;
                    }
                    
                    // The a selector gets the whole font block, as it does for kind 0.
                    if ((remainingToken & 0x8000) != 0)
                    {
                        buffer.setLength(0);
                        appendName(buffer, "a");
                        
                        buffer.append(" { ");
                        if (this.block != null)
                            this.block.appendTo(buffer, 0);
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                    }
                    
                    break;
                
                case 2:
                    // Each selector passes its own token (64 = 0x40, 8192 = 0x2000, 1024 = 0x400),
                    // so the value style can choose the properties for that target.
                    if ((remainingToken & 0x40) != 0)
                    {
                        appendName(buffer, "table");
                        
                        buffer.append(" { ");
                        if (this.valueNode != null)
                            this.valueNode.appendTo(buffer, 64);
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                        writeln = true;
                    }
                    
                    if ((remainingToken & 0x2000) != 0)
                    {
                        buffer.setLength(0);
                        appendName(buffer, "div");
                        
                        buffer.append(" { ");
                        if (this.valueNode != null)
                            this.valueNode.appendTo(buffer, 8192);
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                        writeln = true;
                    }
                    
                    if ((remainingToken & 0x400) != 0)
                    {
                        buffer.setLength(0);
                        appendName(buffer, "td");
                        
                        buffer.append(" { ");
                        if (this.valueNode != null)
                            this.valueNode.appendTo(buffer, 1024);
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                    }
                    
                    break;
                    
                case 3:
                    if ((remainingToken & 0x80) != 0)
                    {
                        appendName(buffer, "tr");
                        buffer.append(" { ");
                        
                        // Bit 0x100 never has a selector of its own; when it is set together with
                        // 0x80, it is passed to the value style and changes what the tr rule
                        // holds.
                        currentToken = remainingToken & 0x180;
                        
                        if (this.valueNode != null)
                            this.valueNode.appendTo(buffer, currentToken);
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                        writeln = true;
                    }
                    
                    if ((remainingToken & 0x400) != 0)
                    {
                        buffer.setLength(0);
                        appendName(buffer, "td");
                        
                        buffer.append(" { ");
                        if (this.valueNode != null)
                            this.valueNode.appendTo(buffer, 1024);
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                    }
                    
                    break;
                    
                case 4:
                    if ((remainingToken & 0x200) != 0)
                    {
                        appendName(buffer, "td");
                        buffer.append(" { ");
                         
                        // All remaining tokens are passed here, whereas the other kinds pass a
                        // single bit.
                        if (this.valueNode != null)
                            this.valueNode.appendTo(buffer, remainingToken);
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                    }
                    
                    break;
                    
                case 5:
                    if ((remainingToken & 0x1000) != 0)
                    {
                        appendName(buffer, "hr");
                        buffer.append(" { ");
                        
                        // 4096 and 8192 equal 0x1000 and 0x2000, the hr and div tokens.
                        if (this.valueNode != null)
                            this.valueNode.appendTo(buffer, 4096);
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                        writeln = true;
                    }
                    
                    if ((remainingToken & 0x2000) != 0)
                    {
                        buffer.setLength(0);
                        appendName(buffer, "div");
                        
                        buffer.append(" { ");
                        if (this.valueNode != null)
                            this.valueNode.appendTo(buffer, 8192);
                        
                        buffer.append('}');

                        if (writeln)
                            out.writeNewline();
                            
                        out.writeText(buffer.toString());
                    }
                    
                    break;
                    
                default:
                    break;
            }
        }

        return withComments;
    }

    @Override
    public final int compareTo(Object o)
    {
        // This lets Collections.sort in RuleCache.writeAll order rules by compareName; the
        // argument must be a NamedRule.
        return compareName(((NamedStyle )o));
    }
}
