/*
 * Compiles a pattern of literal text and brace groups, such as {shown if true|shown if false},
 * into a nested Object[] tree once, then formats a Boolean by walking that tree. The constructor
 * reads tokens from SwingUtils and passes each '{' to parseGroup, which recurses for nested
 * groups. parts holds strings and two-element branch arrays, and appendParts picks the same branch
 * index at every depth.
 */
package xyz.sellevia.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

public final class BooleanPatternFormat extends Format {

    // Compiled representation of the boolean pattern
    private Object[] parts;

    // Construct a new pattern format object
    //
    public BooleanPatternFormat(String pattern)
    {
        // Compile the pattern into the internal structure
        //
        List items = new ArrayList();
        // One buffer collects literal text for the whole compile and is passed into parseGroup,
        // which flushes it before every subgroup and at every branch end, so it is empty again
        // whenever a group returns.
        StringBuffer token = new StringBuffer();
        SwingUtils parser = new SwingUtils(pattern);

        int type;

        while ((type = parser.nextToken()) != -1) {

            // Only '{' ends the current literal here; a '}' or '|' outside any group falls to the
            // else branch and goes to appendToken like text.
            if (type == '{') {
                // Append any preceding string literal
                if (token.length() > 0) {
                    items.add(token.toString());
                    token.setLength(0);
                }
                // Compile the choices group
                items.add(parseGroup(parser, token));

            } else {
                // Append token to the string
                parser.appendToken(token);
            }
        }

        // Append trailing token
        if (token.length() > 0) {
            items.add(token.toString());
        }

        parts = items.toArray();
    }

    // Compile the pattern group into internal structure
    //
    private Object parseGroup(SwingUtils parser, StringBuffer token)
    {
        // [0] = "false" branch, [1] = "true" branch
        Object[] branches = new Object[2];

        int type;

        List items = new ArrayList();

        for ( ; ; ) {

            // Text before the first '|' is the branch used for true and is stored at index 1; with
            // no '|' the false branch stays an empty array, so {on} prints on for true and nothing
            // for false.
            switch (type = parser.nextToken()) {

                case '}':
                case '|':
                case -1:
                    // Append any preceding string literal
                    if (token.length() > 0) {
                        items.add(token.toString());
                        token.setLength(0);
                    }

                    // Save this branch
                    branches[1] = items.toArray();
                    items.clear();

                    if (type == '|') {
                        // Compile the "false" branch
                        for ( ; ; ) {
                            // A further '|' inside the false branch is not a separator; it falls
                            // to the default case and goes to appendToken.
                            switch (type = parser.nextToken()) {

                                case '}':
                                case -1:
                                    // Add optional trailing string literal
                                    if (token.length() > 0) {
                                        items.add(token.toString());
                                        token.setLength(0);
                                    }
                                    break;

                                case '{':
                                    // Add optional subgroup
                                    if (token.length() > 0) {
                                        items.add(token.toString());
                                        token.setLength(0);
                                    }
                                    items.add(parseGroup(parser, token));
                                    continue;

                                default:
                                    parser.appendToken(token);
                                    continue;
                            }
                            break;
                        }
                    }
                    // Save this branch
                    branches[0] = items.toArray();

                    // An end of pattern inside a group, or inside its false branch, arrives here
                    // with type -1, so an unclosed '{' always throws.
                    if (type != '}') {
                        throw new IllegalArgumentException("Unmatched braces in the pattern.");
                    }
                    break;

                case '{':
                    // Add optional subgroup
                    if (token.length() > 0) {
                        items.add(token.toString());
                        token.setLength(0);
                    }
                    items.add(parseGroup(parser, token));
                    continue;

                default:
                    parser.appendToken(token);
                    continue;
            }
            break;
        }
        return branches;
    }

    // Implement formatting

    public final StringBuffer format(Object obj, StringBuffer output, FieldPosition fp)
    {
        if (obj instanceof Boolean) {

            // Index 1 selects the branch written first in each group: for {a{b|c}|d}, TRUE gives
            // ab and FALSE gives d, because the nested group is chosen with the same index.
            int index = ((Boolean)obj).booleanValue() ? 1 : 0;

            appendParts(index, parts, output);

        } else {
            output.append(obj.toString());
        }
        return output;
    }

    private void appendParts(int index, Object[] lexems, StringBuffer output)
    {
        Object cell;

        for (int i = 0; i < lexems.length; i += 1) {

            // Each non-string cell is a two-element branch array built by parseGroup, and the
            // chosen branch is walked recursively.
            if ((cell = lexems[i]) instanceof String) {
                // Append string literal
                output.append((String)cell);

            } else {
                // Format subgroup
                appendParts(index, (Object[])((Object[])cell)[index], output);
            }
        }
    }

    /**
     * Returns null for every input without moving pos, so the inherited parseObject(String) throws
     * ParseException.
     */
    public final Object parseObject(String s, ParsePosition pos)
    {
        return null;
    }
}
