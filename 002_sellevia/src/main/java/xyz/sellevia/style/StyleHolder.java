/*
 * Ties an HTML style to its inline named rule, a style rule and a parent named rule, and builds
 * the name list written for an element. A two-slot pool on StyleWriter holds the instances: obtain
 * binds one to a writer, assign fills it, and recycle also recycles the held rule and resets every
 * field. toCss appends the parent, inline and rule names in that order, skipping absent ones.
 */
package xyz.sellevia.style;

import xyz.sellevia.util.MathUtil;

final class StyleHolder
{
    private StyleWriter owner;

    HtmlStyle style = null;
    private NamedRule inlineStyle = null;
    StyleRule rule = null;

    private NamedRule baseStyle = null;

    boolean pending = false;

    private StyleHolder()
    {
    }

    static StyleHolder obtain(StyleWriter sw)
    {
        StyleHolder result;

        if ((result = StyleWriter.holderPool[0]) != null) {
            StyleWriter.holderPool[0] = null;
        }
        else if ((result = StyleWriter.holderPool[1]) != null) {
            StyleWriter.holderPool[1] = null;
        }
        else result = new StyleHolder();
        result.owner = sw;
        return result;
    }

    /**
     * A null item keeps the previous style and inline rule, while the rule and parent are always
     * replaced.
     */
    final void assign(HtmlStyle item, StyleRule sr, NamedRule parentStyle)
    {
        if (item != null) {
            style = item;
            inlineStyle = owner.getRule(item);
        }

        rule = sr;
        baseStyle = parentStyle;
    }

    final void internRule()
    {
        if (rule != null) rule.intern();
    }

    /**
     * The held rule is recycled before pooling, and all fields are reset even when both slots are
     * full and the holder is not kept.
     */
    final void recycle()
    {
        if (rule != null) rule.recycle();

        if (StyleWriter.holderPool[0] == null) {
            StyleWriter.holderPool[0] = this;
        }
        else if (StyleWriter.holderPool[1] == null) {
            StyleWriter.holderPool[1] = this;
        }

        owner = null;
        style = null;
        inlineStyle = null;
        rule = null;
        baseStyle = null;
        pending = false;
    }

    /**
     * style and baseStyle are compared by identity, and rule through sameOrBothNull.
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof StyleHolder)) return false;

        StyleHolder other = (StyleHolder)obj;

        return style == other.style &&
            MathUtil.sameOrBothNull(rule, other.rule) &&
            baseStyle == other.baseStyle;
    }

    /**
     * Looser than equals: the style and parent must be identical, but the rules match when both
     * are null, or when both are present and their blocks are both null or equivalent by the
     * block's isEquivalent.
     */
    final boolean matches(StyleHolder other)
    {
        if (other != null && style == other.style) {
            StyleRule thisRule = rule, otherRule = other.rule;

            if (thisRule != null) {
                if (!(otherRule != null &&
                    (thisRule.block != null ?
                        thisRule.block.isEquivalent(otherRule.block) :
                        otherRule.block == null)))
                {
                    return false;
                }
            }
            else if (otherRule != null) {
                return false;
            }

            if (baseStyle == other.baseStyle) return true;
        }
        return false;
    }

    final boolean setsFontSize()
    {
        return (inlineStyle != null && inlineStyle.setsFontSize()) ||
            (rule != null && rule.setsFontSize());
    }

    final boolean hasFontSize()
    {
        return (rule != null && rule.fontSizeSet) ||
            (inlineStyle != null && inlineStyle.fontSizeSet);
    }

    final String toCss(int userFlags)
    {
        StringBuffer sb = new StringBuffer();

        if (baseStyle != null) baseStyle.appendTo(sb, userFlags);
        if (inlineStyle != null) inlineStyle.appendTo(sb, userFlags);
        if (rule != null) rule.canonical.appendName(sb, userFlags);

        return sb.toString();
    }
}
