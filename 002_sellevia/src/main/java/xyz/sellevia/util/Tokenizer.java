/*
 * Splits a string into tokens on demand. Each nextToken call skips whitespace and, when enabled,
 * block comments, then returns a quoted run closed by a delimiter, a run of characters from the
 * configured ranges, or a single character. readChar moves a shared position through the source
 * and counts lines and columns. nextToken clones that position to mark each token's start and end
 * in tokenSpan, and to roll back when a quote or comment never closes. setSource must come before
 * nextToken; reset clears the configuration but not the source or position.
 */
package xyz.sellevia.util;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Tokenizer {

    private boolean inQuote = false;
    private boolean inBlock = false;

    private String source;

    private xyz.sellevia.api.util.Namespace position;
    private xyz.sellevia.renderer.ComponentUtil tokenSpan;

    /**
     * After each call this is -1 at end of input, -3 for a range run, and otherwise the delimiter
     * or single character itself.
     */
    public int tokenType = -4;
    /**
     * Set only for quoted and range tokens; single-character and end-of-input results leave the
     * previous text.
     */
    public String tokenText;

    private boolean commentsEnabled = false;
    /**
     * Inclusive start and end character codes; these pairs define which characters form range
     * tokens.
     */
    private List charRanges = new ArrayList();
    private String delimiters = StringUtil.EMPTY;

    public Tokenizer()
    {

    }

    public final void setSource(String source)
    {
        this.source = source;
        position = new xyz.sellevia.api.util.Namespace();
    }

    public final void reset()
    {
        inQuote = false;
        inBlock = false;

        commentsEnabled = false;
        charRanges.clear();
        delimiters = StringUtil.EMPTY;
    }

    public final void addRange(int start, int end)
    {
        charRanges.add(new int[] { start, end });
    }

    public final void addChar(int c)
    {
        charRanges.add(new int[] { c, c });
    }

    /**
     * With no ranges this is always false, so every non-whitespace character comes back on its
     * own.
     */
    private boolean matchesRange(char c)
    {
        Iterator iter = charRanges.iterator();
        while (iter.hasNext())
        {
            int[] range = (int[]) iter.next();
            if (range[0] <= c && c <= range[1])
                return true;
        }
        return false;
    }

    public final void enableComments(boolean slashStar)
    {
        commentsEnabled = true;
    }

    public final int nextToken()
    {
        char c = ' ';

        skipWhitespace: while (true)
        {
            try
            {
                while (true)
                {
                    // skip whitespace
                    while (Character.isWhitespace(c = readChar()));
                    if (c == '/' && commentsEnabled)
                    {
                        switch (peekChar())
                        {
                            // /*...*/ or /**...*/
                            case '*':
                                if (!commentsEnabled)
                                    break;
                                // The position is saved at the '/' so that an unclosed comment can
                                // be rolled back and its '*' tokenized normally.
                                xyz.sellevia.api.util.Namespace cPos =
                                    (xyz.sellevia.api.util.Namespace) position
                                        .clone();
                                try
                                {
                                    readChar();
                                    char commentChar = readChar();
                                    while (true)
                                    {
                                        if (commentChar == '*')
                                        {
                                            commentChar = readChar();
                                            if (commentChar == '/')
                                                continue skipWhitespace;
                                        }
                                        else
                                        {
                                            commentChar = readChar();
                                        }
                                    }
                                }
                                catch (EOFException eofe)
                                {
                                    // no closing */, not a comment
                                    position = cPos;
                                }
                                // '/' stays the current character
                                break;
                        }
                    }
                    break;
                }
            }
            // EOF - end of document
            catch (EOFException eofe)
            {
                // At end of input, tokenSpan and tokenText keep their previous values.
                tokenType = -1;
                return tokenType;
            }
            break;
        }

        // define span of token
        tokenSpan = new xyz.sellevia.renderer.ComponentUtil((xyz.sellevia.api.util.Namespace) position
            .clone());

        StringBuffer buffer = new StringBuffer();

        // A delimiter opens a quoted token whose text excludes both delimiters. If the closing
        // delimiter never comes, position rolls back to the opening one and c is tokenized by the
        // rules below.
        if (delimiters.indexOf(c) >= 0)
        {
            char delim = c;
            xyz.sellevia.api.util.Namespace cPos = (xyz.sellevia.api.util.Namespace) position.clone();
            try
            {
                // a backslash ends the text after the next character is read
                boolean escaped = false;
                char quoted;
                // Example: with '"' as the delimiter, input "ab" gives text ab and type 34.
                while ((quoted = readChar()) != delim && !escaped)
                {
                    if (quoted == '\\')
                    {
                        escaped = true;
                        continue;
                    }
                    buffer.append(quoted);
                }
                tokenSpan.end = (xyz.sellevia.api.util.Namespace) position.clone();
                tokenText = buffer.toString();
                tokenType = delim;
                return tokenType;
            }
            catch (EOFException eofe)
            {
                position = cPos;
                buffer = new StringBuffer();
            }
        }

        // identifier, number etc.
        if (matchesRange(c))
        {
            try
            {
                while (true)
                {
                    // Example: with range 'a' to 'z' on "ab+", 'a' and 'b' are collected, then
                    // peekChar sees '+' and stops, giving text "ab" and type -3. The next call
                    // returns '+' as type 43.
                    buffer.append(c);
                    tokenSpan.end = (xyz.sellevia.api.util.Namespace) position.clone();
                    c = peekChar();
                    if (!matchesRange(c))
                        break;
                    // This throws only if the space that peekChar returns at end of input matches
                    // a range; the run collected so far is still returned.
                    c = readChar();
                }
            }
            catch (EOFException eofe)
            {
                /* end of document */
            }
            tokenText = buffer.toString();
            tokenType = -3;
            return tokenType;
        }

        // lexer rule didn't match, tokenize by char
        tokenSpan.end = (xyz.sellevia.api.util.Namespace) position.clone();
        // Any other character, including the opening delimiter of an unclosed quote, is returned
        // as its own code.
        tokenType = c;
        return tokenType;
    }

    /**
     * Advances position.offset by one and updates line and column. It throws at the end of the
     * source so that callers can stop from any depth.
     */
    private char readChar() throws EOFException
    {
        char c;
        int index = position.offset + 1;
        if (index >= source.length())
        {
            throw new EOFException();
        }
        switch (c = source.charAt(index))
        {
            case '\n':
                // CR LF counts as a single line break
                if (position.offset >= 0 && source.charAt(position.offset) == '\r')
                    break;
            // A lone '\n' falls through to here. A '\n' right after '\r' counts as neither a line
            // nor a column, so "a\r\nb" puts b on the next line at column 1, just as "a\nb" does.
            case '\r':
                ++position.line;
                position.column = 0;
                break;
            default:
                ++position.column;
        }
        position.offset = index;

        return c;
    }

    /**
     * Looks at the next character without moving position; past the end it returns a space.
     */
    private char peekChar()
    {
        char c;
        int index = position.offset + 1;
        return (c = (index < source.length()) ? source.charAt(index) : ' ');
    }

    /**
     * Null before the first token; at end of input it still describes the last token returned.
     */
    public final xyz.sellevia.renderer.ComponentUtil getTokenSpan()
    {
        return tokenSpan;
    }
}
