/*
 * Keeps the NamedRules for the HtmlStyles of one StyleWriter and writes them as CSS. getOrAdd
 * returns the rule for a style's sectionNumber and creates it on first use. For a style with an
 * anchor name, a new rule either merges with an equal rule in the same anchor group or is appended
 * to that group's chain under a fresh numbered name. writeAll later gathers the group rules that
 * appendTo marked as referenced, sorts them and writes each one, adding a heading comment whenever
 * the priority changes. Instances are recycled through the single StyleWriter.pHolder slot.
 */
package xyz.sellevia.style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.MathUtil;

/**
 * Caches one NamedRule per element, indexed by sectionNumber. It also keeps a chain per anchor
 * group, indexed by anchorIndex, whose members differ in content and get numbered names.
 */
final class RuleCache
{
    private StyleWriter context;
    /**
     * Indexed by HtmlStyle.sectionNumber; after merging, several entries can point to the same
     * rule.
     */
    private NamedRule[] rulesByElement = new NamedRule[128];
    /**
     * Indexed by anchorIndex; each entry heads a chain linked through NamedRule.next.
     */
    private NamedRule[] rulesByGroup = new NamedRule[128];

    /**
     * Indexed by rule kind 0 to 5; NamedRule.getPriority reads it.
     */
    static final int[] PRIORITY_ORDER = { 5, 4, 0, 1, 2, 3 };

    /**
     * Indexed by getPriority, from 0 for table styles up to 6 for a kind 0 rule with first set.
     */
    private static final String[] GROUP_HEADINGS =
    {
        "NAMED RULES (generated from Table Styles)",
        "NAMED RULES (generated from Table Row Styles)",
        "NAMED RULES (generated from Table Cell Styles)",
        "NAMED RULES (generated from Horizontal Rule Styles)",
        "NAMED RULES (generated from Paragraph Styles)",
        "NAMED RULES (generated from Character Styles)",
        "NAMED RULES (generated from Character Styles for hyperlinks)",
    };

    private RuleCache()
    {
    }

    /*
    ********************************************************************
    * Cache ops
    ********************************************************************
    */

    static RuleCache obtain(StyleWriter ctx)
    {
        RuleCache pool;

        if ((pool = StyleWriter.pHolder) != null)
            StyleWriter.pHolder = null;
        else
            pool = new RuleCache();

        pool.context = ctx;
        return pool;
    }

    final void release()
    {
        Arrays.fill(this.rulesByElement, null);
        Arrays.fill(this.rulesByGroup, null);

        // Both arrays are emptied before the instance is offered; when the slot is already full,
        // this instance is not kept.
        if (StyleWriter.pHolder == null)
            StyleWriter.pHolder = this;

        this.context = null;
    }

    /*
    ********************************************************************
    * Core ops
    ********************************************************************
    */

    //  new array large enough to hold the given index, rounded to 128
    private static NamedRule[] grow(NamedRule[] array, int index)
    {
        // Rounds index + 128 down to a multiple of 128, which always lands past index: 127 gives
        // 128, while 128 and 130 both give 256.
        int size = index + 128;
        size = size - (size % 128);

        NamedRule[] grown = new NamedRule[size];
        System.arraycopy(array, 0, grown, 0, array.length);

        return grown;
    }

    final NamedRule getOrAdd(HtmlStyle pool)
    {
        int index = pool.sectionNumber;

        NamedRule rtnval;
        if (this.rulesByElement.length <= index ||
                (rtnval = this.rulesByElement[index]) == null)
        {
            rtnval = NamedRule.obtain(this.context);
            rtnval.load(pool);

            // Styles without an anchor name are cached per element only and never join a group, so
            // writeAll does not write them.
            if (pool.anchorName != null)
            {
                int i = pool.anchorIndex;
                if (i < this.rulesByGroup.length)
                {
                    NamedRule start;
                    if ((start = this.rulesByGroup[i]) != null)
                    {
                        // Walks the chain. An equal rule takes the place of the new one, which is
                        // released, so several elements share one class; otherwise the new rule is
                        // appended at the end.
                        for (;;)
                        {
                            //  an equal rule already exists: reuse it
                            if (MathUtil.areEqual(rtnval.block, start.block) &&
                                    MathUtil.areEqual(rtnval.valueNode, start.valueNode))
                            {
                                rtnval.release();
                                rtnval = start;
                                break;
                            }

                            if (start.next == null)
                            {
                                StyleContext gen = (StyleContext )this.context.generator.getDocumentContext();
                                int seqn = start.getIndex();

                                // Numbering continues from the last chain member and skips names
                                // the document context already holds: last index 0 with Body-1
                                // taken gives Body-2.
                                do
                                    rtnval.setIndex(++seqn); //bump to the next index
                                while (gen.hasName(rtnval.name));

                                start.next = rtnval;
                                break;
                            }

                            start = start.next;
                        }
                    }
                    else
                        this.rulesByGroup[i] = rtnval;
                }
                else
                {
                    // The group index lies past the array, so the array grows and the new rule
                    // becomes that group's head.
                    this.rulesByGroup = grow(this.rulesByGroup, i);
                    this.rulesByGroup[i] = rtnval;
                }
            }

            if (this.rulesByElement.length <= index)
                this.rulesByElement = grow(this.rulesByElement, index);

            this.rulesByElement[index] = rtnval;
        }

        return rtnval;
    }

    /*
    ********************************************************************
    * CSS output
    ********************************************************************
    */

    final void writeAll(GeneratorContext out, boolean startLine)
    {
        List list = new ArrayList();
        NamedRule[] style = this.rulesByGroup;
        NamedRule trace = null;

        // Only referenced rules, those with a non-zero token set from appendTo, are collected from
        // each chain.
        for (int i = 0, length = style.length; i < length; i++)
        {
            if ((trace = style[i]) == null)
                continue;

            if (trace.priority != 0)
                list.add(trace);

            while ((trace = trace.next) != null)
            {
                if (trace.priority != 0)
                    list.add(trace);
            }
        }

        if (list.isEmpty())
            return;

        int cur;
        int lst = -1;
        boolean writeNewline = false;

        Collections.sort(list);

        for (Iterator itr = list.iterator(); itr.hasNext();)
        {
            trace = (NamedRule )itr.next();
            cur = trace.getPriority();

            // When descriptions are on, a heading comment opens each new priority group, and
            // writeNewline is reset so the first rule under it gets no extra break.
            if (cur != lst)
            {
                if (this.context.options.namedRulesDescriptions)
                {
                    if (startLine)
                    {
                        out.writeNewline();
                        startLine = false;
                    }
                    
                    StyleWriter.writeComment(out, GROUP_HEADINGS[cur]);
                    writeNewline = false;
                }

                lst = cur;
            }

            // startLine is passed as writeln and set true after the first rule, so each later rule
            // begins on a new line.
            writeNewline = trace.writeTo(out, startLine, writeNewline);
            startLine = true;
        }
    }
}
