/*
 * Holds a preformatted declaration body and a list of selectors: writeBody wraps the body in
 * braces, prefixed by a custom marker when requested, and toCss writes the comma-separated
 * selectors followed by that body, e.g. items a and b give "a, b {body}".
 */
package xyz.sellevia.style;

import java.util.ArrayList;
import java.util.List;

final class RuleBody
{
    private List items = new ArrayList();
    private String body;

    RuleBody(String rt)
    {
        body = rt;
    }

    final void add(String item)
    {
        items.add(item);
    }

    final void clear()
    {
        items.clear();
    }

    final void writeBody(StringBuffer sb, boolean commentDefaults)
    {
        if (commentDefaults) {
            sb.append("/* custom */").append(' ');
        }
        sb.append('{');
        sb.append(body);
        sb.append('}');
    }

    final String toCss(boolean commentDefaults)
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(',').append(' ');
            sb.append((String)items.get(i));
        }

        sb.append(' ');
        writeBody(sb, commentDefaults);
        return sb.toString();
    }
}
