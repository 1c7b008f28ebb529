package xyz.sellevia.rtf;

import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.generator.AbstractGenerator;
import xyz.sellevia.generator.StyleNode;

/**
 * A style of the RTF style sheet. While a document is written it carries its style number
 * (order), the label written into the style table (tag) and the next style of the same name
 * with another definition (link).
 */
final class RtfStyle extends StyleNode {

    /** Style number; negative until the style is registered. */
    int order = -1;
    String tag = null;
    RtfStyle link = null;

    /** The style sheet of the generator that created this style. */
    final StyleSheet payload;

    RtfStyle(int type, AbstractGenerator owner) {
        super(type, owner);
        payload = owner.getStyleSheet();
    }

    /** 0: character style, 1: paragraph style. */
    final int
    getStyleType() {
        return getType();
    }

    final boolean
    sameDefinition(RtfStyle other) {
        return sameAs(other);
    }

    /**
     * True for the default paragraph and default character style of its style sheet.
     */
    final boolean
    isRoot() {
        return payload != null
            && (payload.getDefaultParagraphStyle() == this
                || payload.getDefaultCharStyle() == this);
    }

    /**
     * Paragraph styles of the style sheet are written even when paragraph styles are switched
     * off: the default paragraph style, which every paragraph refers to.
     */
    final boolean
    isAlwaysIncluded() {
        return isRoot();
    }

}
