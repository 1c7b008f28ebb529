/*
 * Holds one HtmlStyle's NamedRule and two StyleRules, and renders the class names an element gets.
 * render and renderBoth call NamedRule.appendTo, which records the token the rule is referenced
 * under, so rendering is what makes RuleCache.writeAll write the rule. Nodes come from obtain, are
 * filled by init and are returned through recycle, which also recycles both StyleRules but not the
 * NamedRule.
 */
package xyz.sellevia.style;

import xyz.sellevia.util.MathUtil;

/**
 * Pairs a NamedRule with left and right styles for one HtmlStyle. Instances are taken from
 * and returned to the two-slot StyleWriter.nodePool.
 */
final class StyleNode
{
    /**
     * The HtmlStyle this node stands for; equals compares it by identity.
     */
    private HtmlStyle pool = null;
    private NamedRule rule = null;
    private StyleRule leftStyle = null;
    private StyleRule rightStyle = null;

    private StyleNode()
    {
    }

    /*
    ********************************************************************
    * Pool and init
    ********************************************************************
    */

    static StyleNode obtain()
    {
        StyleNode rule;
        // Slot 0 is taken first, then slot 1, and a new node is allocated only when both are
        // empty.
        if ((rule = StyleWriter.nodePool[0]) != null)
            StyleWriter.nodePool[0] = null;
        else if ((rule = StyleWriter.nodePool[1]) != null)
            StyleWriter.nodePool[1] = null;
        else
            rule = new StyleNode();

        return rule;
    }

    final void recycle()
    {
        if (this.leftStyle != null)
            this.leftStyle.recycle();

        if (this.rightStyle != null)
            this.rightStyle.recycle();

        //  return this node to the two-slot pool
        if (StyleWriter.nodePool[0] == null)
            StyleWriter.nodePool[0] = this;
        else if (StyleWriter.nodePool[1] == null)
            StyleWriter.nodePool[1] = this;

        // The fields are cleared even when both slots were full and the node was not pooled.
        this.pool = null;
        this.rule = null;
        this.leftStyle = null;
        this.rightStyle = null;
    }

    final void init(HtmlStyle pool, NamedRule rule, StyleRule leftStyle,
                    StyleRule rightStyle)
    {
        this.pool = pool;
        this.rule = rule;
        this.leftStyle = leftStyle;
        this.rightStyle = rightStyle;
    }

    /*
    ********************************************************************
    * Write
    ********************************************************************
    */

    final void internRules()
    {
        if (this.leftStyle != null)
            this.leftStyle.intern();

        if (this.rightStyle != null)
            this.rightStyle.intern();
    }

    /*
    ********************************************************************
    * Misc
    ********************************************************************
    */

    @Override
    public final boolean equals(Object arg)
    {
        // Two nodes are equal when they share the same HtmlStyle instance and have equal left and
        // right styles; the NamedRule is not compared.
        if (!(arg instanceof StyleNode))
            return false;

        StyleNode o = (StyleNode )arg;
        return this.pool == o.pool &&
                MathUtil.areEqual(this.leftStyle, o.leftStyle) &&
                MathUtil.areEqual(this.rightStyle, o.rightStyle);
    }

    final boolean hasFontSize()
    {
        // The left style is checked before the rule, in the same order as getFontSize.
        if ((this.leftStyle != null && this.leftStyle.fontSizeSet)
                || (this.rule != null && this.rule.fontSizeSet))
            return true;

        return false;
    }

    /**
     * The left style wins over the rule, in the same order as hasFontSize. The result is null when
     * neither has fontSizeSet.
     */
    final Number getFontSize()
    {
        Number num = null;

        if (this.leftStyle != null && this.leftStyle.fontSizeSet)
            num = this.leftStyle.block.getFontSize();
        else if (this.rule != null && this.rule.fontSizeSet)
            num = this.rule.block.getFontSize();

        return num;
    }

    final String render(int alignToken)
    {
        StringBuffer buffer = new StringBuffer();

        // The rule's class comes first, then the left style's canonical name, each recorded under
        // alignToken.
        if (this.rule != null)
            this.rule.appendTo(buffer, alignToken);

        if (this.leftStyle != null)
            this.leftStyle.canonical.appendName(buffer, alignToken);

        return buffer.toString();
    }

    final String renderBoth()
    {
        StringBuffer buffer = new StringBuffer();
        DeclarationSet valueNode = null;
        // The rule's class is added only when its value style is a StyleBase with box set. The
        // right style is added after it, or on its own when its own box has a positive value.
        // Example: a rule without a box and a right style with a positive box give only the right
        // style's name.
        if (this.rule != null && (valueNode = this.rule.valueNode) instanceof StyleBase &&
                ((StyleBase )valueNode).box.isSet())
        {
            this.rule.appendTo(buffer, 8192);
        }

        if (this.rightStyle != null && (buffer.length() > 0 ||
                    (((valueNode = this.rightStyle.valueNode) instanceof StyleBase) &&
                    ((StyleBase )valueNode).box.hasPositive())))
        {
            this.rightStyle.canonical.appendName(buffer, 8192);
        }

        return buffer.toString();
    }
}
