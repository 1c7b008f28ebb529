/*
 * Joins paragraphs into one text, exposed as the item's name.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.NamedItem;
import xyz.sellevia.util.StringUtil;

public class ParagraphBuffer implements NamedItem {

    private StringBuffer text = null;

    final boolean appendParagraph(String paragraph) {
        // Empty input returns false and creates no buffer, so getName stays null until some text
        // is added.
        if (StringUtil.isEmpty(paragraph))
            return false;
        if (text == null)
            text = new StringBuffer();
        // The separator goes only between paragraphs: "A" then "B" yields "A<p>B".
        if (text.length() > 0)
            text.append("<p>");
        text.append(paragraph);
        return true;
    }

    @Override
    public String getName() {
        if (text != null)
            return text.toString();
        return null;
    }
}
