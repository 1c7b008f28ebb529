/*
 * Static helpers for rewriting text: replacing or deleting chars and substrings, folding
 * whitespace, HTML and XML escaping and unescaping, splitting and joining lists, tokenizing quoted
 * arguments, filling %1% and %name% templates, decoding Java escapes, wrapping and padding. No
 * method reads or writes per-call state in a field, so calls can come in any order. Several
 * helpers build on one another: toHtml runs escapeHtml and then newlinesToBr, which runs
 * replaceChar; tokenize wraps tokenizeInto; every format overload ends in formatInto. The one-line
 * methods near the end forward to these core methods, so a change to a core method reaches all of
 * its aliases.
 */
package xyz.sellevia.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Stack;

/**
 * String manipulation routines not available in Java API.
 */
public final class StringUtil
{
    /**
     * new String() makes its own zero-length instance, so code that tests for this value must use
     * equals or length(); comparing it with == against a string literal gives false.
     */
    public static final String EMPTY = new String();

    /**
     * A zero-length array has no slots, so sharing one instance lets no caller change what another
     * caller sees.
     */
    public static final String[] EMPTY_ARRAY = new String[0];

    /**
     * Searches downward for any of the specified characters.
     */
    public static int lastIndexOfAny(String s, String chars)
    {
        // Scans from the last char toward the first and returns on the first hit, which is the
        // highest matching index: lastIndexOfAny("a/b.c", "./") gives 3. An empty chars string
        // matches nothing and gives -1.
        for (int i = s.length(); --i >= 0;) {
            if (chars.indexOf(s.charAt(i)) >= 0)
                return i;
        }
        return -1;
    }

    /**
     * Counts '\n' chars by scanning from the end: "a\nb\n" gives 2, and a string with no line
     * break gives 0.
     */
    public static int countLines(String str, char newline) {
        int lines = 0;
        for (int i = str.length(); --i >= 0;) {
            if (str.charAt(i) == '\n')
                lines++;
        }
        return lines;
    }

    public static String replaceChar(String str, char c, String repl)
    {
        int start = 0;
        int index;
        // A buffer is built only when c occurs at least once; otherwise the same String object
        // comes back with no copy made.
        if ((index = str.indexOf(c)) >= 0) {
            StringBuffer result = new StringBuffer();
            do {
                result.append(str.substring(start, index));
                result.append(repl);
                // The next search starts one past the matched char, so replaceChar("a,b,c", ',',
                // "; ") gives "a; b; c" and each comma is replaced exactly once.
                start = index + 1;
            } while ((index = str.indexOf(c, start)) >= 0);
            // Copies the tail after the last match; when c is the final char this appends an empty
            // string.
            result.append(str.substring(start));
            str = result.toString();
        }
        return str;
    }

    /**
     * Tests every char of str against the set in chars and writes repl in its place, so the result
     * can grow or shrink: replaceChars("a-b", "-", "--") gives "a--b". An empty chars copies str
     * unchanged.
     */
    public static String replaceChars(String str, String chars, String repl)
    {
        StringBuffer result = new StringBuffer();

        for (int i = 0, n = str.length(); i < n; i++) {
            char c = str.charAt(i);
            if (chars.indexOf(c) >= 0)
                result.append(repl);
            else
                result.append(c);
        }
        return result.toString();
    }

    /**
     * Same per-char test as replaceChars, but the replacement is one char, so the length never
     * changes: replaceCharsWith("a b\tc", " \t", '_') gives "a_b_c".
     */
    public static String replaceCharsWith(String str, String chars, char repl)
    {
        StringBuffer result = new StringBuffer();

        for (int i = 0, n = str.length(); i < n; i++) {
            char c = str.charAt(i);
            result.append((chars.indexOf(c) >= 0) ? repl : c);
        }
        return result.toString();
    }

    /**
     * Matches are found left to right and do not overlap, because the next search starts after the
     * whole match: replace("aaa", "aa", "b") gives "ba". With no match the input String is
     * returned as is.
     */
    public static String replace(String str, String match, String repl)
    {
        int start = 0;
        int index;
        if ((index = str.indexOf(match)) >= 0) {
            StringBuffer result = new StringBuffer();
            do {
                result.append(str.substring(start, index));
                result.append(repl);
                start = index + match.length();
            } while ((index = str.indexOf(match, start)) >= 0);
            result.append(str.substring(start));
            str = result.toString();
        }
        return str;
    }

    /**
     * Same scan as replace, but nothing is written for the match: remove("a--b--c", "--") gives
     * "abc".
     */
    public static String remove(String str, String match)
    {
        int start = 0;
        int index;
        if ((index = str.indexOf(match)) >= 0) {
            StringBuffer result = new StringBuffer();
            do {
                result.append(str.substring(start, index));
                start = index + match.length();
            } while ((index = str.indexOf(match, start)) >= 0);
            result.append(str.substring(start));
            str = result.toString();
        }
        return str;
    }

    /**
     * removeChar("a,b,,c", ',') gives "abc"; the input object is returned untouched when c does
     * not occur.
     */
    public static String removeChar(String str, char c)
    {
        int start = 0;
        int index;
        if ((index = str.indexOf(c)) >= 0) {
            StringBuffer result = new StringBuffer();
            do {
                result.append(str.substring(start, index));
                start = index + 1;
            } while ((index = str.indexOf(c, start)) >= 0);
            result.append(str.substring(start));
            str = result.toString();
        }
        return str;
    }

    /**
     * Keeps only chars absent from the chars set, so deleteChars("(555) 12", "() ") gives "55512".
     */
    public static String deleteChars(String str, String chars)
    {
        StringBuffer result = new StringBuffer();

        for (int i = 0, n = str.length(); i < n; i++) {
            char c = str.charAt(i);
            if (chars.indexOf(c) < 0)
                result.append(c);
        }
        return result.toString();
    }

    /**
     * Character.isWhitespace is false for the no-break space (char 160), so that char is kept
     * while tabs, newlines and spaces go.
     */
    public static String removeWhitespace(String str)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0, n = str.length(); i < n; i++) {
            char c;
            if (!Character.isWhitespace(c = str.charAt(i)))
                result.append(c);
        }
        return result.toString();
    }

    /**
     * Each whitespace char becomes one space; runs are not merged, so "a  b" keeps both spaces.
     * Only a CR LF pair is folded: "a\r\nb\tc" gives "a b c" rather than "a  b c".
     */
    public static String normalizeWhitespace(String str)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0, n = str.length(); i < n;) {
            char c = str.charAt(i++);
            switch (c) {
            case '\r':
                 result.append(' ');
                 // Consuming the '\n' after a '\r' makes a Windows line end produce one space, not
                 // two.
                 if (i < n && str.charAt(i) == '\n') {
                     i++;
                 }
                 break;
            default:
                 result.append(Character.isWhitespace(c) ? ' ' : c);
                 break;
            }
        }
        return result.toString();
    }

    /**
     * Replace each sequence of newlines with a single newline.
     */
    public static String collapseLines(String str)
    {
        StringBuffer buf = new StringBuffer();
        // newline records that one or more '\r' or '\n' chars were seen since the last ordinary
        // char; the break itself is written only when the next ordinary char arrives.
        boolean newline = false;
        int n = str.length();
        for (int i = 0; i < n; i++) {
            char c = str.charAt(i);
            if (c != '\n' && c != '\r') {
                if (newline) {
                    // A pending break is dropped while the buffer is empty, so leading breaks
                    // vanish; trailing breaks vanish too since no ordinary char follows.
                    // "\n\na\r\n\nb\n" gives "a\nb".
                    if (buf.length() > 0)
                        buf.append('\n');
                    newline = false;
                }
                buf.append(c);
            } else {
                newline = true;
            }
        }
        return buf.toString();
    }

    /**
     * Replaces each run of consecutive whitespace with a single space,
     * except within quoted substrings.
     */
    public static String collapseSpaces(String str)
    {
        StringBuffer result = new StringBuffer();
        int n = str.length();
        // prev holds the last char written to the result, so after a whitespace run outside quotes
        // it is ' ' and further whitespace is skipped.
        char prev = 0;
        boolean quoted = false;
        char endQuote = 0;
        for (int i = 0; i < n; i++) {
            char c = str.charAt(i);
            switch (c) {
            case '"':
            case '\'':
                 // A quote closes only the span opened by the same quote char and not right after
                 // a backslash, so in 'it"s' the double quote leaves the single-quoted span open.
                 if (quoted) {
                     if (prev != '\\' && c == endQuote)
                         quoted = false;
                 } else {
                     quoted = true;
                     endQuote = c;
                 }
                 break;
            default:
                 if (Character.isWhitespace(c)) {
                     // Inside quotes every whitespace char becomes a space with no merging;
                     // outside, only the first of a run is kept. "a   'x  y'  b" gives "a 'x  y'
                     // b". With prev starting at 0, one leading space survives.
                     if (prev != ' ' || quoted)
                         c = ' ';
                     else
                         continue;
                 }
                 break;
            }
            result.append(c);
            prev = c;
        }
        return result.toString();
    }

    public static String quoteWith(String str, char quote)
    {
        // Backslashes and the quote char itself get a backslash before them, so a"b quoted with
        // '"' becomes "a\"b" and a lone backslash becomes two.
        StringBuffer result = new StringBuffer();
        result.append(quote);
        for (int i = 0, n = str.length(); i < n; i++) {
            char c = str.charAt(i);
            if (c == '\\' || c == quote)
                result.append('\\');
            result.append(c);
        }
        result.append(quote);
        return result.toString();
    }

    public static String quote(String str)
    {
        // The double-quote form of quoteWith; unescapeJava followed by unquote undoes it.
        return quoteWith(str, '"');
    }

    /**
     * Appends to buf and returns it. Char 160, the no-break space, becomes &nbsp;. Single quotes
     * pass through, and " is escaped only with escapeQuote.
     */
    public static StringBuffer escapeHtml(
      StringBuffer buf, String str, boolean escapeQuote)
    {
        // Each char is mapped on its own, so text that already holds an entity is escaped again:
        // "&lt;" comes out as "&amp;lt;".
        for (int i = 0, n = str.length(); i < n; i++) {
            char c = str.charAt(i);
            switch (c) {
            case '&':
                 buf.append("&amp;");
                 break;
            case '<':
                 buf.append("&lt;");
                 break;
            case '>':
                 buf.append("&gt;");
                 break;
            case '"':
                 if (escapeQuote) {
                     buf.append("&quot;");
                     break;
                 }
                 buf.append(c);
                 break;
            case 160:
                 buf.append("&nbsp;");
                 break;
            default:
                 buf.append(c);
                 break;
            }
        }
        return buf;
    }

    public static String escapeHtml(String str)
    {
        StringBuffer buf = new StringBuffer();
        // Passes false for escapeQuote, so a double quote is copied as is in the result.
        return escapeHtml(buf, str, false).toString();
    }

    public static String newlinesToBr(String str)
    {
        // Only '\n' is replaced, so "a\r\nb" gives "a\r<br>b" and the '\r' stays.
        return replaceChar(str, '\n', "<br>");
    }

    /**
     * Strips tags and decodes a few entities. Text from '<' up to the next '>' is dropped, and an
     * unclosed tag drops the rest of the string. Named entities are matched without regard to
     * case, and &nbsp; becomes a plain space. Any other entity is copied back as it was written.
     */
    public static String unescapeHtml(String str)
    {
        StringBuffer result = new StringBuffer();
        // Three flags drive the scan: inTag drops chars until '>', inEntity collects a reference
        // into entity, and isNumeric marks that entity began with "&#"; entity always starts with
        // the '&' that opened it.
        boolean inTag = false; // inside HTML tag?
        boolean inEntity = false;
        boolean isNumeric = false;
        StringBuffer entity = new StringBuffer();
        for (int i = 0, n = str.length(); i < n; i++) {
            char c = str.charAt(i);
            if (inTag) {
                if (c == '>')
                    inTag = false;
                continue;
            } else if (inEntity) {
                switch (c) {
                case ';':
                     if (isNumeric) {
                         try {
                             // substring(2) skips the "&#"; "&#;" leaves an empty string, whose
                             // parse fails, and the text is copied back unchanged.
                             int c2 = Integer.parseInt(entity.substring(2));
                             // The cast test rejects codes above 65535, so "&#65601;" stays as
                             // text; Character.isDefined also rejects unassigned code points.
                             // "&#65;" gives "A".
                             if (c2 == (char) c2 && Character.isDefined((char) c2)) {
                                 result.append((char) c2);
                                 entity.setLength(0);
                                 inEntity = false;
                                 isNumeric = false;
                                 continue;
                             }
                         } catch (NumberFormatException e) {
                         }
                     } else {
                         // substring(1) skips the '&' and toLowerCase makes "&AMP;" decode like
                         // "&amp;". An unknown name such as "&foo;" breaks out, its text is copied
                         // back, and the ';' then falls to the lower switch and is copied too.
                         String name = entity.substring(1).toLowerCase();
                         if (name.equals("lt"))
                             c = '<';
                         else if (name.equals("gt"))
                             c = '>';
                         else if (name.equals("amp"))
                             c = '&';
                         else if (name.equals("quot"))
                             c = '"';
                         else if (name.equals("nbsp"))
                             c = ' ';
                         else
                             break;
                         result.append(c);
                         entity.setLength(0);
                         inEntity = false;
                         continue;
                     }
                     break;
                case '#':
                     // '#' is accepted only right after the '&', so "&a#" backs out at the '#'.
                     if (entity.length() == 1) {
                         entity.append(c);
                         isNumeric = true;
                         continue;
                     }
                     break;
                default:
                     // Numeric references take only decimal digits: in "&#x41;" the 'x' backs out,
                     // and the whole reference ends up copied as written.
                     if (isNumeric) {
                         if (c >= '0' && c <= '9') {
                             entity.append(c);
                             continue;
                         }
                     } else if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
                         entity.append(c);
                         continue;
                     }
                     break;
                }
                // -- back out of conversion --
                result.append(entity.toString());
                entity.setLength(0);
                inEntity = false;
                isNumeric = false;
                // -- fall through -- (get default anyway)
            }
            switch (c) {
            case '<':
                 inTag = true;
                 break;
            case '&':
                 inEntity = true;
                 entity.append(c);
                 break;
            default:
                 result.append(c);
                 break;
            }
        }
        // A reference still open at the end of the input, as in "a &amp", is copied back as
        // written.
        if (entity.length() > 0)
            result.append(entity.toString());
        return result.toString();
    }


    /**
     * Each flag turns on one encoding. ampLt covers & < and >, quote covers ", and ctrl writes
     * chars below 32 as &#N;, so a tab becomes "&#9;". From 127 up, chars become &#N; unless they
     * are letters and alph is false: é stays é, or becomes "&#233;" with alph set. Non-letters
     * such as © are always encoded.
     */
    public static String escapeXml(
      String str, boolean ampLt, boolean quote, boolean ctrl, boolean alph)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0, n = str.length(); i < n; i++) {
            char c;
            switch (c = str.charAt(i)) {
            case '&':
                 if (ampLt)
                     result.append("&amp;");
                 else
                     result.append(c);
                 break;
            case '<':
                 if (ampLt)
                     result.append("&lt;");
                 else
                     result.append(c);
                 break;
            case '>':
                 if (ampLt)
                     result.append("&gt;");
                 else
                     result.append(c);
                 break;
            case '"':
                 if (quote)
                     result.append("&quot;");
                 else
                     result.append(c);
                 break;
            default:
                 // Below 127 a char is kept unless ctrl is set and it is a control char: '\n'
                 // gives "&#10;". Char 127 goes to the branch below; it is not a letter, so it
                 // always becomes "&#127;".
                 if (c < 127) {
                     if (c > 31 || !ctrl)
                         result.append(c);
                     else
                         result.append("&#").append(Integer.toString(c)).append(';');
                 } else if (Character.isLetter(c) && !alph) {
                     result.append(c);
                 } else {
                     result.append("&#").append(Integer.toString(c)).append(';');
                 }
                 break;
            }
        }
        return result.toString();
    }

    public static String join(List/*<String>*/ l, char sep)
    {
        StringBuffer result = new StringBuffer();
        // The needSep flag, not the position, decides the separator, so null elements leave no
        // gaps: [a, null, b] joined with ',' gives "a,b", and [null, b] gives "b". An empty list
        // gives "".
        boolean needSep = false;
        for (Iterator i = l.iterator(); i.hasNext();) {
            Object obj;
            if ((obj = i.next()) == null)
                continue;
            if (needSep)
                result.append(sep);
            result.append(obj.toString());
            needSep = true;
        }
        return result.toString();
    }

    public static String join(List/*<String>*/ l, String sep)
    {
        StringBuffer result = new StringBuffer();
        boolean needSep = false;
        // Same rules as the char form; sep may be several chars, e.g. ", " between items.
        for (Iterator i = l.iterator(); i.hasNext();) {
            Object obj;
            if ((obj = i.next()) == null)
                continue;
            if (needSep)
                result.append(sep);
            result.append(obj.toString());
            needSep = true;
        }
        return result.toString();
    }


    public static String join(Object[] a, char sep)
    {
        StringBuffer result = new StringBuffer();
        boolean needSep = false;
        // Array form with the same null skipping: {"x", null, "y"} with ';' gives "x;y".
        for (int i = 0, n = a.length; i < n; i++) {
            Object obj;
            if ((obj = a[i]) == null)
                continue;
            if (needSep)
                result.append(sep);
            result.append(obj.toString());
            needSep = true;
        }
        return result.toString();
    }

    public static String join(Object[] a, String sep)
    {
        StringBuffer result = new StringBuffer();
        boolean needSep = false;
        for (int i = 0, n = a.length; i < n; i++) {
            Object obj;
            if ((obj = a[i]) == null)
                continue;
            if (needSep)
                result.append(sep);
            result.append(obj.toString());
            needSep = true;
        }
        return result.toString();
    }

    public static String join(Object[] a, char sep, int offset, int count)
    {
        StringBuffer result = new StringBuffer();
        boolean needSep = false;
        // count drops for every visited slot, null or not, and the scan also stops at the array
        // end: {a, b, c, d} from 1 with count 2 gives "b-c", while {a, null, c} from 0 with count
        // 2 gives "a". An offset past the end gives "".
        for (int i = offset, n = a.length; --count >= 0 && i < n; i++) {
            Object obj;
            if ((obj = a[i]) == null)
                continue;
            if (needSep)
                result.append(sep);
            result.append(obj.toString());
            needSep = true;
        }
        return result.toString();
    }

    public static List/*<String>*/ split(String s, char sep, boolean trim)
    {
        List result = new ArrayList();
        // A null s gives an empty list instead of an exception.
        if (s != null) {
            int start = 0;
            int end;
            // Without trim every field is kept, empty ones included: "a,,b," gives [a, "", b, ""].
            // With trim, fields are trimmed and blanks dropped, giving [a, b]. An empty s gives
            // [""] untrimmed and [] trimmed.
            while ((end = s.indexOf(sep, start)) >= 0) {
                String t = s.substring(start, end);
                if (trim) {
                    if ((t = t.trim()).length() > 0)
                        result.add(t);
                } else {
                    result.add(t);
                }
                start = end + 1;
            }
            String t = s.substring(start);
            if (trim) {
                if ((t = t.trim()).length() > 0)
                    result.add(t);
            } else {
                result.add(t);
            }
        }
        return result;
    }

    public static List/*<String>*/ splitNonEmpty(String s, char sep)
    {
        // Always trims and drops blank fields: " a , ,b " with ',' gives [a, b]; a null s gives an
        // empty list.
        List result = new ArrayList();
        if (s != null) {
            int start = 0;
            int end;
            while ((end = s.indexOf(sep, start)) >= 0) {
                String t = s.substring(start, end).trim();
                if (t.length() > 0)
                    result.add(t);
                start = end + 1;
            }
            String t = s.substring(start).trim();
            if (t.length() > 0)
                result.add(t);
        }
        return result;
    }

    public static List/*<String>*/ splitByString(
      List/*<String>*/ result, String s, String sep, boolean trim)
    {
        // Fills the caller's list and returns it. The next search starts after the whole
        // separator: "a::b::" with "::" and no trim gives [a, b, ""].
        if (s != null) {
            int start = 0;
            int end;
            while ((end = s.indexOf(sep, start)) >= 0) {
                String t = s.substring(start, end);
                if (trim) {
                    if ((t = t.trim()).length() > 0)
                        result.add(t);
                } else {
                    result.add(t);
                }
                start = end + sep.length();
            }
            String t = s.substring(start);
            if (trim) {
                if ((t = t.trim()).length() > 0)
                    result.add(t);
            } else {
                result.add(t);
            }
        }
        return result;
    }

    public static List/*<String>*/ splitByAny(
      List/*<String>*/ result, String s, Object[] seps, boolean trim, boolean sepList)
    {
        if (s != null) {
            // A null seps array is replaced here so the scan below never reads through null.
            if (seps == null)
                seps = MathUtil.EMPTY_ARRAY;
            int start = 0;
            for (int end;;) {
                // Each round looks for every separator from start and keeps the one found first.
                // For "a<=b<c" with seps {"<", "<="}, both match at 1 and "<=" wins by length; the
                // next round finds "<" at 4.
                int best = Integer.MAX_VALUE;
                String bestSep = null;
                int bestLength = 0;
                for (int i = 0, n = seps.length, m; i < n; i++) {
                    String sep;
                    if (seps[i] == null)
                        continue;
                    if ((m = (sep = seps[i].toString()).length()) <= 0)
                        continue;
                    if ((end = s.indexOf(sep, start)) < 0)
                        continue;
                    // -- earliest match wins, then the longest separator --
                    if (end < best || end == best && m > bestLength) {
                        best = end;
                        bestSep = sep;
                        bestLength = m;
                    }
                }
                // No separator remains past start, so the loop ends and the rest of s becomes the
                // last field.
                if (bestSep == null)
                    break;
                String t = s.substring(start, best);
                if (trim) {
                    if ((t = t.trim()).length() > 0)
                        result.add(t);
                } else {
                    result.add(t);
                }
                // With sepList the matched separator is stored between the fields, so the example
                // above gives [a, <=, b, <, c]; without it, [a, b, c].
                if (sepList)
                    result.add(bestSep);
                start = best + bestLength;
            }
            String t = s.substring(start);
            if (trim) {
                if ((t = t.trim()).length() > 0)
                    result.add(t);
            } else {
                result.add(t);
            }
        }
        return result;
    }

    public static String[] splitOnDollar(String s, char sep, boolean trim)
    {
        List l = split(s, '$', true);
        return (String[]) l.toArray(new String[l.size()]);
    }

    public static String[] splitToArray(String s, char sep)
    {
        // splitNonEmpty trims and drops blanks; a null s gives a zero-length array.
        List l = splitNonEmpty(s, sep);
        return (String[]) l.toArray(new String[l.size()]);
    }

    public static String[] splitToArray(String s, String sep, boolean trim)
    {
        // splitByString into a fresh list, so separators may be several chars and trim decides
        // whether blank fields are kept.
        List l = splitByString(new ArrayList(), s, sep, trim);
        return (String[]) l.toArray(new String[l.size()]);
    }

    public static void tokenizeInto(String s, List/*<String>*/ tokens)
    {
        int index = 0;
        int quote;
        // Each pass handles the unquoted stretch before the next double quote and then the quoted
        // text, which becomes one token with its quotes removed and its inside trimmed. A
        // backslash does not escape a quote here.
        while ((quote = s.indexOf('"', index)) >= 0) {
            // -- split on whitespace before quote
            int start = index;
            int p;
            // Each round skips whitespace, then reads one word; a word reaching the quote ends the
            // loop, so text touching the quote, as in ab"cd", is added as its own token "ab"
            // before "cd".
            for (;;) {
                p = start;
                while (p < quote && Character.isWhitespace(s.charAt(p)))
                    p++;
                int q = p;
                while (q < quote && !Character.isWhitespace(s.charAt(q)))
                    q++;
                if (q >= quote)
                    break;
                tokens.add(s.substring(p, q));
                start = q;
            }
            if (p < quote)
                tokens.add(s.substring(p, quote));
            // An unclosed quote turns the rest of the string, trimmed, into one last token and
            // ends the method, so the plain-whitespace split below is skipped.
            if ((quote = s.indexOf('"', (index = quote + 1))) >= 0) {
                String t = s.substring(index, quote).trim();
                if (t.length() > 0)
                    tokens.add(t);
                index = quote + 1;
            } else {
                String t = s.substring(index).trim();
                if (t.length() > 0)
                    tokens.add(t);
                return;
            }
        }
        // -- split on whitespace
        int n = s.length();
        int p;
        for (;;) {
            p = index;
            while (p < n && Character.isWhitespace(s.charAt(p)))
                p++;
            int q = p;
            while (q < n && !Character.isWhitespace(s.charAt(q)))
                q++;
            if (q >= n)
                break;
            tokens.add(s.substring(p, q));
            index = q;
        }
        if (p < n)
            tokens.add(s.substring(p));
    }

    public static List/*<String>*/ tokenize(String s)
    {
        // Null, blank or token-less input gives null, not an empty list, so callers must test for
        // null.
        if (s != null && (s = s.trim()).length() > 0) {
            List result = new ArrayList();
            tokenizeInto(s, result);
            if (!result.isEmpty())
                return result;
        }
        return null;
    }

    public static String joinArguments(List/*<String>*/ args)
    {
        // Rebuilds a command line from arguments: any argument holding whitespace is trimmed and
        // wrapped in double quotes, so [run, my file] gives run "my file". Quotes inside an
        // argument are not escaped.
        if (args == null || args.isEmpty())
            return EMPTY;
        StringBuffer result = new StringBuffer();
        for (int i = 0, n = args.size(); i < n; i++) {
            Object obj;
            if ((obj = args.get(i)) == null)
                continue;
            if (i > 0)
                result.append(' ');
            String arg = obj.toString().trim();
            if (indexOfWhitespace(arg) >= 0)
                result.append('"').append(arg).append('"');
            else
                result.append(arg);
        }
        return result.toString();
    }

    public static String[] splitArguments(String s, char sep, boolean trim)
    {
        List result = new ArrayList();
        StringBuffer buf = new StringBuffer();
        boolean quoted = false;
        // ws counts whitespace kept after a quoted part, so it can be cut off when the field
        // closes.
        int ws = 0;
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\"':
            case '\'':
                 // Reads up to the matching quote; a backslash makes the next char literal and is
                 // itself dropped, so "a\"b" yields a"b. Escapes are not translated: \n inside
                 // quotes gives plain n.
                 for (char quote = c, prev = 0; ++i < n;) {
                     c = s.charAt(i);
                     if (prev == '\\') {
                         prev = 0;
                     } else if (c == quote) {
                         break;
                     } else if (c == '\\') {
                         prev = c;
                         continue;
                     }
                     buf.append(c);
                 }
                 // quoted lets an empty quoted field such as '' survive trimming as "".
                 quoted = true;
                 break;
            default:
                 if (c == sep) {
                     if (trim) {
                         // With trim, a field is kept if it has text or came from quotes: the
                         // input a, "b c" ,'' with ',' gives [a, b c, ""].
                         String arg = (ws > 0)
                           ? buf.substring(0, buf.length() - ws)
                           : buf.toString();
                         if (arg.length() > 0 || quoted)
                             result.add(arg);
                         buf.setLength(0);
                         quoted = false;
                         ws = 0;
                     } else {
                         result.add(buf.toString());
                         buf.setLength(0);
                     }
                 } else if (trim) {
                     if (Character.isWhitespace(c)) {
                         // In trim mode whitespace is kept only after quoted text has begun the
                         // field; other whitespace is dropped, so unquoted "a b" becomes "ab".
                         if (buf.length() > 0 && quoted) {
                             buf.append(c);
                             ws++;
                         }
                     } else {
                         buf.append(c);
                         ws = 0;
                     }
                 } else {
                     buf.append(c);
                 }
            }
        }
        // The last field gets the same keep rules as the others; an unclosed quote has already
        // swallowed the rest of s into buf.
        if (trim) {
            String arg = (ws > 0)
              ? buf.substring(0, buf.length() - ws)
              : buf.toString();
            if (arg.length() > 0 || quoted)
                result.add(arg);
        } else {
            result.add(buf.toString());
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public static boolean isBlank(String s)
    {
        if (s != null) {
            // Checks one char from each end per step, so a non-blank char near either end returns
            // quickly; every char is still tested before true. Null and "" count as blank.
            for (int i = 0, j = s.length(); i < j;) {
                if (!Character.isWhitespace(s.charAt(i++)))
                    return false;
                if (!Character.isWhitespace(s.charAt(--j)))
                    return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String s)
    {
        if (s != null) {
            // Mirror of isBlank: true as soon as any non-whitespace char is found; null and ""
            // give false.
            for (int i = 0, j = s.length(); i < j;) {
                if (!Character.isWhitespace(s.charAt(i++)))
                    return true;
                if (!Character.isWhitespace(s.charAt(--j)))
                    return true;
            }
        }
        return false;
    }

    public static boolean endsWith(StringBuffer s, String suffix)
    {
        int p;
        if ((p = s.lastIndexOf(suffix)) > 0)
            if (p + suffix.length() == s.length())
                return true;
        return false;
    }

    private static int indexOfWhitespace(String s)
    {
        for (int i = 0, n = s.length(); i < n; i++) {
            if (Character.isWhitespace(s.charAt(i)))
                return i;
        }
        return -1;
    }

    public static int indexOfLetter(String s, int off)
    {
        // Starts at off; an off at or past the end gives -1 without reading. indexOfLetter("12ab",
        // 0) gives 2.
        for (int i = off, n = s.length(); i < n; i++) {
            if (Character.isLetter(s.charAt(i)))
                return i;
        }
        return -1;
    }

    public static int indexOfNonLetter(String s, int off)
    {
        // indexOfNonLetter("abc1", 0) gives 3; a string made only of letters from off onward gives
        // -1.
        for (int i = off, n = s.length(); i < n; i++) {
            if (!Character.isLetter(s.charAt(i)))
                return i;
        }
        return -1;
    }

    public static int indexOfNonNewline(String s, char newline)
    {
        // Index of the first char that is not '\n': "\n\nx" gives 2, while "" or a string of only
        // newlines gives -1.
        for (int i = 0, n = s.length(); i < n; i++) {
            if (s.charAt(i) != '\n')
                return i;
        }
        return -1;
    }

    public static String repeat(String s, int n)
    {
        // A negative count is treated as zero; repeat("ab", 3) gives "ababab".
        if (n < 0)
            n = 0;
        StringBuffer result = new StringBuffer(n * s.length());
        while (--n >= 0)
            result.append(s);
        return result.toString();
    }

    public static String repeatChar(char c, int n)
    {
        // The capacity is clamped to zero so a negative n neither throws here nor appends
        // anything.
        StringBuffer h = new StringBuffer((n > 0) ? n : 0);
        while (--n >= 0)
            h.append(c);
        return h.toString();
    }

    public static StringBuffer appendChars(StringBuffer buf, char c, int n)
    {
        // A zero or negative n appends nothing and returns buf as given.
        while (--n >= 0)
            buf.append(c);
        return buf;
    }

    public static String flattenLines(String buf)
    {
        StringBuffer result = new StringBuffer();
        int n = buf.length();
        // newline marks a line break not yet written; wantSpace says the last written char was not
        // whitespace, so a space is needed to keep the words apart.
        boolean newline = false;
        boolean wantSpace = true;
        for (int i = 0; i < n; i++) {
            char c = buf.charAt(i);
            if (c != '\n' && c != '\r') {
                if (Character.isWhitespace(c)) {
                    result.append(c);
                    wantSpace = false;
                } else {
                    // A break between two words becomes one space: "a\nb" gives "a b", and
                    // "a\n\nb" also gives "a b". "a \nb" gives "a b" with no extra space, because
                    // the space already separates them.
                    if (newline && wantSpace)
                        result.append(' ');
                    result.append(c);
                    newline = false;
                    wantSpace = true;
                }
            } else {
                newline = true;
            }
        }
        // A break at the end of the text still writes its space: "a\n" gives "a ". wantSpace
        // starts true, so "\na" gives " a" as well.
        if (newline && wantSpace)
            result.append(' ');
        return result.toString();
    }

    // formatting %1%

    public static StringBuffer formatInto(
      StringBuffer buf, String fmt, String[] args)
    {
        // pct is true while a % has opened a token and its closing % has not been seen; index
        // marks the first char not yet copied.
        boolean pct = false;
        int index = 0;
        for (int index2; (index2 = fmt.indexOf('%', index)) >= 0; index = index2 + 1) {
            if (pct) {
                String token = fmt.substring(index, index2);
                // A token with surrounding whitespace, such as "% 1%", is left as text.
                if (token.trim().length() == token.length()) {
                    try {
                        int n;
                        // Placeholders count from 1, so %1% takes args[0]; %0% and numbers past
                        // args.length stay literal. A null argument is appended as "null" by
                        // StringBuffer.
                        if ((n = Integer.parseInt(token) - 1) >= 0 && n < args.length) {
                            buf.append(args[n]);
                            pct = false;
                            continue;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                // -- error: keep the text, this % opens the next token
                buf.append(fmt.substring(index - 1, index2));
            } else {
                buf.append(fmt.substring(index, index2));
                pct = true;
            }
        }

        // After an unclosed %, index is one past it; stepping back makes the tail copy keep it, so
        // "100%" stays "100%".
        if (pct)
            index--; // backtrack and catch the unclosed %
        buf.append(fmt.substring(index));
        return buf;
    }

    public static StringBuffer formatInto(StringBuffer buf, String fmt, String arg1)
    {
        // These overloads wrap the loose arguments in an array for formatInto, so arg1 is %1%,
        // arg2 is %2%, arg3 is %3%.
        return formatInto(buf, fmt, new String[] { arg1 });
    }

    public static StringBuffer formatInto(
      StringBuffer buf, String fmt, String arg1, String arg2)
    {
        return formatInto(buf, fmt, new String[] { arg1, arg2 });
    }

    public static StringBuffer formatInto(
      StringBuffer buf, String fmt, String arg1, String arg2, String arg3)
    {
        return formatInto(buf, fmt, new String[] { arg1, arg2, arg3 });
    }

    public static String format(String fmt, String[] args)
    {
        // Same rules as formatInto, written into a new buffer: format("%1% of %2%", "3", "5")
        // gives "3 of 5".
        return formatInto(new StringBuffer(), fmt, args).toString();
    }

    public static String format(String fmt, String arg)
    {
        return formatInto(new StringBuffer(), fmt, new String[] { arg }).toString();
    }

    public static String format(String fmt, String arg1, String arg2)
    {
        return formatInto(new StringBuffer(),
            fmt, new String[] { arg1, arg2 }).toString();
    }

    public static String format(String fmt, String arg1, String arg2, String arg3)
    {
        return formatInto(new StringBuffer(),
            fmt, new String[] { arg1, arg2, arg3 }).toString();
    }

    public static String expandProperties(String str, Properties props)
    {
        // A null props returns str unchanged, so no % in it is touched.
        if (props == null)
            return str;
        StringBuffer buf = new StringBuffer();
        boolean pct = false;
        int index = 0;
        for (int index2; (index2 = str.indexOf('%', index)) >= 0; index = index2 + 1) {
            if (pct) {
                // Unlike formatInto, a failed name consumes both percent signs and the text
                // between, so the next % opens a fresh name.
                pct = false;
                String name = str.substring(index, index2);
                String word;
                // A name with surrounding whitespace or no property is copied with both % signs. A
                // value is inserted as is, without expanding any %name% in it: with user=ann, "hi
                // %user%, 5%" gives "hi ann, 5%".
                if (name.trim().length() != name.length()
                  || (word = props.getProperty(name)) == null)
                {
                    // -- error: fall through
                    buf.append(str.substring(index - 1, index2 + 1));
                } else {
                    buf.append(word);
                }
            } else {
                buf.append(str.substring(index, index2));
                pct = true;
            }
        }

        if (pct)
            index--; // backtrack
        buf.append(str.substring(index));

        return buf.toString();
    }

    /**
     * Recursively expands property values (but will not permit infinite loop).
     * Unknown properties are retained, or removed if removeUnknown is set.
     */
    public static String expandProperties(
      String str, Properties props, Stack properties, boolean removeUnknown)
    {
        StringBuffer buf = new StringBuffer();
        int index = 0;
        int index2;
        int count = 0;
        // count is the number of % signs seen so far: an odd count opens a name and an even count
        // closes it. props and properties must be non-null once a closing % is reached.
        while ((index2 = str.indexOf('%', index)) >= 0) {
            count++;
            if ((count % 2) == 0) {
                String name = str.substring(index, index2);
                // properties holds the names being expanded on the current path; a name already on
                // it is copied as text. With a="x%b%" and b="%a%", expanding "%a%" gives "x%a%"
                // instead of looping.
                if (properties.search(name) < 0) {
                    String word;
                    if ((word = props.getProperty(name)) == null) {
                        // With removeUnknown a name that has no property vanishes with its %
                        // signs: "a%zz%b" gives "ab". A name skipped for being on the stack is
                        // still copied, even with removeUnknown.
                        if (removeUnknown) {
                            index = index2 + 1;
                            continue;
                        }
                    } else {
                        // The push and pop bracket the recursive call, so the stack is back to its
                        // entry state when this name is finished and may be expanded again later
                        // in the string.
                        properties.push(name);
                        String expanded = expandProperties(
                            word, props, properties, removeUnknown);
                        properties.pop();
                        buf.append(expanded);
                        index = index2 + 1;
                        continue;
                    }
                }

                // -- error: fall through
                buf.append(str.substring(index - 1, index2 + 1));
            } else {
                buf.append(str.substring(index, index2));
            }
            index = index2 + 1;
        }

        // An odd count means a final unpaired %; stepping back keeps it with the text after it.
        if ((count % 2) != 0)
            index--; // backtrack
        buf.append(str.substring(index));

        return buf.toString();
    }

    /**
     * Removes variable tokens (%name%) from a resource template.
     */
    public static String removeVariables(String str)
    {
        StringBuffer buf = new StringBuffer();
        int index = 0;
        int index2;
        int count = 0;
        while ((index2 = str.indexOf('%', index)) >= 0) {
            count++;
            // Every even % closes a pair; the name between is skipped by just moving index: "Hello
            // %name%!" gives "Hello !".
            if ((count % 2) == 0) {
                index = index2 + 1;
            } else {
                buf.append(str.substring(index, index2));
                index = index2 + 1;
            }
        }

        // A lone trailing % is kept: "50% off" gives "50% off".
        if ((count % 2) != 0)
            index--; // backtrack
        buf.append(str.substring(index));
        return buf.toString();
    }

    public static String emptyToNull(String s)
    {
        // Returns the trimmed text, not the original: "  a " gives "a"; blank input gives null and
        // null stays null.
        if (s != null && (s = s.trim()).length() == 0)
            return null;
        return s;
    }

    public static String stripLeading(String str)
    {
        int n = str.length();
        int i = 0;
        // stripLeading(" \t a ") gives "a "; only the start is touched.
        while (i < n && Character.isWhitespace(str.charAt(i)))
            i++;
        return str.substring(i);
    }

    public static String stripTrailing(String str)
    {
        int i = str.length();
        // Stops at the last non-whitespace char, or at -1 for an all-whitespace string, which then
        // gives "".
        while (--i >= 0 && Character.isWhitespace(str.charAt(i)))
            ;
        return str.substring(0, i + 1);
    }

    public static String normalizeText(
      String str, boolean trimLeading, boolean trimTrailing)
    {
        StringBuffer buf = new StringBuffer();
        int n = str.length();
        // nl counts '\n' chars in the current gap and ws notes other whitespace; pending says that
        // text has been written or that the leading gap must be kept.
        int nl = 0;
        boolean ws = false, pending = !trimLeading;
        for (int i = 0; i < n; i++) {
            char c = str.charAt(i);
            if (c == '\n') {
                nl++;
            } else if (Character.isWhitespace(c)) {
                ws = true;
            } else {
                // A gap with a newline becomes one '\n', or two when it held two or more, and any
                // spaces in it are dropped; a gap without one becomes a single space. '\r' counts
                // as plain whitespace here.
                if (nl > 0) {
                    if (pending) {
                        buf.append('\n');
                        if (nl > 1)
                            buf.append('\n');
                    }
                    nl = 0;
                    ws = false;
                } else if (ws) {
                    if (pending)
                        buf.append(' ');
                    ws = false;
                }
                buf.append(c);
                // With both trims, "  a \n\n\n b  c\n" gives "a\n\nb c": the leading gap is
                // dropped because pending starts false, and the final '\n' is handled below.
                pending = true;
            }
        }
        // The closing gap follows the same one-or-two newline rule when it is kept; an input with
        // no text at all gives "".
        if (!trimTrailing && pending) {
            if (nl > 0) {
                buf.append('\n');
                if (nl > 1)
                    buf.append('\n');
            } else if (ws) {
                buf.append(' ');
            }
        }
        return buf.toString();
    }

    public static String normalizeText(String str, boolean newlines)
    {
        return normalizeText(str, false, false);
    }

    public static String normalizeText(String str)
    {
        // Both ends trimmed, as in the worked case above.
        return normalizeText(str, true, true);
    }

    public static String stripWhitespace(String str)
    {
        StringBuffer buf = new StringBuffer();
        int n = str.length();
        for (int i = 0; i < n; i++) {
            char c;
            // Drops every char that Character.isWhitespace accepts; char 160 stays.
            if (!Character.isWhitespace(c = str.charAt(i)))
                buf.append(c);
        }
        return buf.toString();
    }

    public static String wrapText(String str, int width)
    {
        int n = str.length();
        // Input no longer than width is returned unchanged, even when it holds newlines or runs of
        // spaces.
        if (n <= width)
            return str;
        StringBuffer result = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        int i = 0;
        while (i < n) {
            int size = 0;
            // Each pass of the outer loop builds one line in sb2; an input '\n' ends the line at
            // once.
            loop: while (i < n) {
                int spaces = 0;
                char c;
                while (i < n) {
                    if ((c = str.charAt(i)) == '\n') {
                        i++;
                        break loop;
                    } else if (Character.isWhitespace(c)) {
                        spaces++;
                        i++;
                    } else {
                        break;
                    }
                }
                // A line with text ends when the gap would reach width, and the gap is not carried
                // over. wrapText("aa bb cc", 5) gives "aa bb\ncc".
                if (size > 0 && size + spaces >= width)
                    break;
                int word = 0;
                for (; i < n && !Character.isWhitespace(str.charAt(i)); i++) {
                    word++;
                    if (size + spaces + word > width) {
                        // A word too long for an empty line is cut: the last char read goes back
                        // to the next line. wrapText("abcdefg", 3) gives "abc\ndef\ng". Leading
                        // spaces counted in spaces shorten this cut, though they are not written.
                        if (size == 0) {
                            // -- word longer than the line: split it
                            word--;
                            sb2.append(str.substring(i - word, i));
                        } else {
                            // -- move the word to the next line
                            i -= word;
                        }
                        break loop;
                    }
                }
                if (word > 0) {
                    // A gap between words is written as that many spaces, so a tab becomes one
                    // space; the gap before the first word of a line is dropped.
                    if (size > 0) {
                        while (--spaces >= 0)
                            sb2.append(' ');
                    }
                    sb2.append(str.substring(i - word, i));
                    size = sb2.length();
                }
            }
            // Lines are joined with '\n'; a line left empty by a blank input line is written as an
            // empty string without an extra separator when it comes first.
            if (result.length() > 0)
                result.append('\n');
            result.append(sb2.toString());
            sb2.setLength(0);
        }
        return result.toString();
    }

    public static String zeroPad(String s, char pad, int size)
    {
        // Left-pads with '0' up to size: "42" with size 5 gives "00042"; input already that long
        // comes back as is.
        if (s.length() >= size)
            return s;
        StringBuffer buf = new StringBuffer(size);
        buf.append(repeatChar('0', size - s.length()));
        buf.append(s);
        return buf.toString();
    }

    public static String padRightToTwo(String s, char pad, int size)
    {
        // Right-pads with spaces to two chars: "7" gives "7 ", and anything of two chars or more
        // is unchanged.
        if (s.length() >= 2)
            return s;
        StringBuffer buf = new StringBuffer(2);
        buf.append(s);
        buf.append(repeatChar(' ', 2 - s.length()));
        return buf.toString();
    }

    public static StringBuffer indentLines(StringBuffer buf, String value, int n)
    {
        String indent = StringUtil.repeatChar(' ', 4);
        // Lines are split on '\n' with empty ones kept, and each gets four spaces: "a\n\nb" gives
        // "    a\n    \n    b". A null value yields no lines and leaves buf as it was.
        List lines = StringUtil.split(value, '\n', false);
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0)
                buf.append('\n');
            buf.append(indent).append((String) lines.get(i));
        }
        return buf;
    }

    public static String formatDouble(double d)
    {
        String result;
        // Drops a trailing ".0": 3.0 gives "3", 2.5 stays "2.5", -0.0 gives "-0". Exponent forms
        // such as "1.0E10" do not end in ".0" and are kept.
        if ((result = String.valueOf(d)).endsWith(".0"))
            result = result.substring(0, result.length() - 2);
        return result;
    }

    public static String formatFloat(float f)
    {
        String result;
        // Same rule for float: 3.0f gives "3", and 0.1f gives "0.1".
        if ((result = String.valueOf(f)).endsWith(".0"))
            result = result.substring(0, result.length() - 2);
        return result;
    }

    public static int parseInt(String s, int def)
    {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as bad text, so both
            // give def.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float parsePercent(String s, float def)
    {
        int index;
        // The '%' must follow at least one char; the number before it is returned as written, not
        // as a fraction: "12.5%" gives 12.5, while "50" or "%5" gives def. Text after the '%' is
        // ignored.
        if ((index = s.indexOf('%')) > 0) {
            try {
                return Float.parseFloat(s.substring(0, index));
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /**
     * Decodes decimal references of one to three digits only. "&#65;" gives "A", while "&#1234;"
     * and hex forms stay as text. On failure "&#" is copied and scanning resumes right after it.
     */
    public static String decodeCharEntities(String str)
    {
        StringBuffer result = new StringBuffer();
        int index = 0;
        int index2;
        while ((index2 = str.indexOf("&#", index)) >= 0) {
            result.append(str.substring(index, index2));
            index = index2 + 2;
            int n = str.indexOf(';', index);
            // n > index needs at least one digit and the limit allows three, so "&#12 and;" and
            // "&#;" stay literal. Three decimal digits give at most 999, which fits in a char.
            if (n > index && (n - index) <= 3) {
                try {
                    int c = Integer.parseInt(str.substring(index, n));
                    result.append((char) c);
                    index = n + 1;
                } catch (NumberFormatException e) {
                    result.append("&#");
                }
            } else {
                // -- error: fall through
                result.append("&#");
            }
        }
        result.append(str.substring(index));
        return result.toString();
    }

    public static String unescapeJava(String s, boolean strict)
    {
        StringBuffer buf = new StringBuffer();
        boolean escaped = false;
        // escaped is set by a backslash and cleared on the next char, which picks the replacement;
        // a backslash at the very end is dropped.
        loop: for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            if (escaped) {
                escaped = false;
                switch (c) {
                case 'b': c = '\b'; break;
                case 'f': c = '\f'; break;
                case 'n': c = '\n'; break;
                case 'r': c = '\r'; break;
                case 't': c = '\t'; break;
                case 'u':
                     int k = 4;
                     int count = 0;
                     StringBuffer h = new StringBuffer();
                     h.append(c);
                     while (--k >= 0) {
                         if (++i >= n) {
                             if (!strict) {
                                 buf.append(h.toString());
                                 continue loop;
                             }
                             throw new IllegalArgumentException(
                               format("Invalid escape: '\\%1%'", h.toString()));
                         }
                         char q = s.charAt(i);
                         h.append(q);
                         int h2;
                         if ((h2 = Character.digit(q, 16)) < 0) {
                             if (!strict) {
                                 buf.append(h.toString());
                                 continue loop;
                             }
                             throw new IllegalArgumentException(
                               format("Invalid escape: '\\%1%'", h.toString()));
                         }
                         count = (count << 4) | h2;
                     }
                     c = (char) count;
                     break;
                // Backslash, single and double quote stand for themselves, so \" gives ".
                case '\\':
                case '\'':
                case '\"':
                     break;
                default:
                     // Unknown escapes, octal ones among them, keep just the char in non-strict
                     // mode ("\q" gives "q") and throw IllegalArgumentException in strict mode.
                     if (!strict)
                         break;
                     throw new IllegalArgumentException(
                      format("Invalid escape: '\\%1%'", String.valueOf(c)));
                }
            } else if (c == '\\') {
                escaped = true;
                continue loop;
            }
            buf.append(c);
        }
        return buf.toString();
    }

    public static String unescapeSafe(String s)
    {
        try {
            // Non-strict mode, and on an IllegalArgumentException the input comes back unchanged.
            s = unescapeJava(s, false);
        } catch (IllegalArgumentException e) {
        }
        return s;
    }

    public static String[] internAll(String[] a)
    {
        // Replaces each element in place with its interned copy and returns the same array, so
        // indexOfIdentity and lookup can compare it with ==. A null element makes intern throw.
        for (int i = a.length; --i >= 0;)
            a[i] = a[i].intern();
        return a;
    }

    /**
     * Compares by identity after interning s, so a must hold interned strings. A null or absent
     * s gives -1.
     */
    public static int indexOfIdentity(String s, String[] a)
    {
        if (s != null) {
            s = s.intern();
            // Searches from the end, so for a duplicate the highest index is returned.
            for (int i = a.length; --i >= 0;) {
                if (s == a[i])
                    return i;
            }
        }
        return -1;
    }

    public static int lookup(String s, String[] names, int[] values, int unknown)
    {
        if (s != null) {
            // names must be interned and values runs parallel to it; a null or unknown s gives
            // unknown. With duplicate names the last one wins.
            s = s.intern();
            for (int i = names.length; --i >= 0;) {
                if (s == names[i])
                    return values[i];
            }
        }
        return unknown;
    }

    public static String reverseLookup(
      int value, String[] names, int[] values)
    {
        int index = 0;
        // values runs parallel to names; the scan from the end takes the highest index with a
        // matching value.
        for (int i = values.length; --i >= 0;) {
            if (values[i] == value) {
                index = i;
                break;
            }
        }
        return names[index];
    }

    public static boolean startsWithIgnoreCase(String s, String prefix)
    {
        // A prefix longer than s fails at once; an empty prefix matches. Chars are lowercased one
        // at a time with no locale, so "UTF-8" starts with "utf-".
        if (s.length() < prefix.length())
            return false;
        for (int i = prefix.length(); --i >= 0;) {
            if (Character.toLowerCase(s.charAt(i)) !=
                Character.toLowerCase(prefix.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    public static String findPrefix(String s, String[] prefixes)
    {
        // The first prefix in array order wins, so longer prefixes must come first: with {"-",
        // "--"}, "--x" gives "-".
        for (int i = 0; i < prefixes.length; i++) {
            String p = prefixes[i];
            if (s.startsWith(p))
                return p;
        }
        return null;
    }

    public static int commonPrefixLength(String s1, String s2)
    {
        // commonPrefixLength("abc", "abd") gives 2, and ("ab", "abc") gives 2 as the shorter
        // length.
        int n = Math.min(s1.length(), s2.length());
        for (int i = 0; i < n; i++) {
            if (s1.charAt(i) != s2.charAt(i))
                return i;
        }
        return n;
    }

    public static boolean containsAny(String s, String[] substrings)
    {
        // An empty substrings array gives false; an empty entry matches any s.
        for (int i = 0, n = substrings.length; i < n; i++) {
            if (s.indexOf(substrings[i]) >= 0)
                return true;
        }
        return false;
    }

    /**
     * Lowercase digits for appendHex, indexed by a 4-bit value.
     */
    private static char[] HEX_DIGITS = {
          '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static StringBuffer appendHex(StringBuffer buf, byte b)
    {
        // The & 0xf removes the sign extension of a negative byte, so (byte) -1 gives "ff" and 10
        // gives "0a".
        buf.append(HEX_DIGITS[(b >> 4) & 0xf]);
        buf.append(HEX_DIGITS[b & 0xf]);
        return buf;
    }

    public static StringBuffer appendHex(StringBuffer buf, char c)
    {
        // Always four digits, most significant first: '\n' gives "000a".
        buf.append(HEX_DIGITS[(c >> 12) & 0xf]);
        buf.append(HEX_DIGITS[(c >> 8) & 0xf]);
        buf.append(HEX_DIGITS[(c >> 4) & 0xf]);
        buf.append(HEX_DIGITS[c & 0xf]);
        return buf;
    }

    // The names callers use for the members above
    //----------------------------------------------

    public static final String EMPTY_STRING = EMPTY;

    /**
     * Untrimmed, so empty fields are kept.
     */
    public static List/*<String>*/ split(String s, char sep) { return split(s, sep, false); }
    public static String[] parseList(String s, char sep, boolean trim)
    {
        // A '\0' separator means no splitting: the whole text is one item, trimmed and dropped
        // when blank if trim is set, so (" a ", '\0', true) gives {"a"}. A null s gives an empty
        // array.
        List l = (sep != '\0') ? split(s, sep, trim) : new ArrayList();
        if (sep == '\0') {
            // no separator: the whole text is one item
            if (s != null && (!trim || (s = s.trim()).length() > 0))
                l.add(s);
        }
        return (String[]) l.toArray(new String[l.size()]);
    }
    /**
     * Returns null, not an empty list, for blank input, as tokenize does.
     */
    public static List/*<String>*/ parseList(String s) { return tokenize(s); }
    public static String formatList(List/*<String>*/ l) { return joinArguments(l); }
    public static void splitInto(String s, List/*<String>*/ tokens) { tokenizeInto(s, tokens); }

    /**
     * Each of these forwards its arguments unchanged to format and keeps its %1% rules.
     */
    public static String formatArg(String fmt, String arg) { return format(fmt, arg); }
    public static String formatSingle(String fmt, String arg) { return format(fmt, arg); }
    public static String formatTemplate(String fmt, String arg) { return format(fmt, arg); }
    public static String formatMessage(String fmt, String arg) { return format(fmt, arg); }
    public static String formatWarning(String fmt, String arg) { return format(fmt, arg); }
    public static String insertArg(String fmt, String arg) { return format(fmt, arg); }
    public static String replaceArg(String fmt, String arg) { return format(fmt, arg); }
    public static String replaceParam(String fmt, String arg) { return format(fmt, arg); }
    public static String substitute(String fmt, String arg) { return format(fmt, arg); }
    public static String substituteOne(String fmt, String arg) { return format(fmt, arg); }
    public static String formatArgs(String fmt, String arg1, String arg2) { return format(fmt, arg1, arg2); }
    public static String formatPair(String fmt, String arg1, String arg2) { return format(fmt, arg1, arg2); }
    public static String fill(String fmt, String arg1, String arg2) { return format(fmt, arg1, arg2); }
    public static String fillTemplate(String fmt, String arg1, String arg2) { return format(fmt, arg1, arg2); }
    public static String insertArgs(String fmt, String arg1, String arg2) { return format(fmt, arg1, arg2); }
    public static String replaceArgs(String fmt, String arg1, String arg2) { return format(fmt, arg1, arg2); }
    public static String replaceParams(String fmt, String arg1, String arg2) { return format(fmt, arg1, arg2); }
    public static String substitute(String fmt, String arg1, String arg2) { return format(fmt, arg1, arg2); }
    public static String formatAll(String fmt, String arg1, String arg2, String arg3) { return format(fmt, arg1, arg2, arg3); }
    public static String substitute(String fmt, String arg1, String arg2, String arg3) { return format(fmt, arg1, arg2, arg3); }
    public static String formatArray(String fmt, String[] args) { return format(fmt, args); }
    public static String formatMessage(String fmt, String[] args) { return format(fmt, args); }
    public static String substituteAll(String fmt, String[] args) { return format(fmt, args); }

    /**
     * Each of these forwards to formatInto, appending to the given buffer and returning it.
     */
    public static StringBuffer appendFormat(StringBuffer buf, String fmt, String arg) { return formatInto(buf, fmt, arg); }
    public static StringBuffer appendFormatSingle(StringBuffer buf, String fmt, String arg) { return formatInto(buf, fmt, arg); }
    public static StringBuffer appendFormatted(StringBuffer buf, String fmt, String arg) { return formatInto(buf, fmt, arg); }
    public static StringBuffer appendMessage(StringBuffer buf, String fmt, String arg) { return formatInto(buf, fmt, arg); }
    public static StringBuffer appendSubstituted(StringBuffer buf, String fmt, String arg) { return formatInto(buf, fmt, arg); }
    public static StringBuffer appendTemplate(StringBuffer buf, String fmt, String arg) { return formatInto(buf, fmt, arg); }
    public static StringBuffer replaceToken(StringBuffer buf, String fmt, String arg) { return formatInto(buf, fmt, arg); }
    public static StringBuffer appendFormat(StringBuffer buf, String fmt, String arg1, String arg2) { return formatInto(buf, fmt, arg1, arg2); }
    public static StringBuffer appendFormatted(StringBuffer buf, String fmt, String arg1, String arg2) { return formatInto(buf, fmt, arg1, arg2); }
    public static StringBuffer appendFormattedPair(StringBuffer buf, String fmt, String arg1, String arg2) { return formatInto(buf, fmt, arg1, arg2); }
    public static StringBuffer appendEntry(StringBuffer buf, String fmt, String arg1, String arg2) { return formatInto(buf, fmt, arg1, arg2); }
    public static StringBuffer appendRow(StringBuffer buf, String fmt, String arg1, String arg2) { return formatInto(buf, fmt, arg1, arg2); }
    public static StringBuffer appendFormat(StringBuffer buf, String fmt, String arg1, String arg2, String arg3) { return formatInto(buf, fmt, arg1, arg2, arg3); }
    public static StringBuffer appendEntry(StringBuffer buf, String fmt, String arg1, String arg2, String arg3) { return formatInto(buf, fmt, arg1, arg2, arg3); }
    public static StringBuffer appendFormat(StringBuffer buf, String fmt, String[] args) { return formatInto(buf, fmt, args); }
    public static StringBuffer appendFormattedArgs(StringBuffer buf, String fmt, String[] args) { return formatInto(buf, fmt, args); }
    public static StringBuffer appendTemplate(StringBuffer buf, String fmt, String[] args) { return formatInto(buf, fmt, args); }

    /**
     * The message part naming the function and the two types that do not match.
     */
    public static StringBuffer appendTypeMismatch(
      StringBuffer buf, String alias, String expected, String found)
    {
        // Substitution is done in one pass, so a name that itself contains "%1%" is written as is
        // and not expanded again.
        return formatInto(buf, "Function: %1%\nRequired type: %2%\nFound type: %3%",
            alias, expected, found);
    }

    /**
     * Forwards to appendChars and escapeHtml with the same arguments.
     */
    public static StringBuffer appendRepeated(StringBuffer buf, char c, int n) { return appendChars(buf, c, n); }
    public static StringBuffer appendEscaped(StringBuffer buf, String str, boolean escapeQuote) { return escapeHtml(buf, str, escapeQuote); }
    public static StringBuffer appendText(StringBuffer buf, String str, boolean escapeQuote) { return escapeHtml(buf, str, escapeQuote); }

    /**
     * Appends the byte as the ISO-8859-1 char of the same code.
     */
    public static StringBuffer appendByte(StringBuffer buf, byte b)
    {
        // The mask maps negative bytes to 128 to 255, so (byte) -1 gives char 255.
        return buf.append((char) (b & 0xff));
    }

    /**
     * These forward to escapeHtml(String), which leaves double quotes unescaped.
     */
    public static String encodeHtml(String str) { return escapeHtml(str); }
    public static String escape(String str) { return escapeHtml(str); }
    public static String localize(String str) { return escapeHtml(str); }
    public static String formatExpression(String expr) { return escapeHtml(expr); }

    /**
     * Escaped HTML with a &lt;br&gt; for each newline.
     */
    public static String toHtml(String str)
    {
        // Escaping has to run first; otherwise the inserted <br> would come out as &lt;br&gt;.
        return newlinesToBr(escapeHtml(str));
    }

    public static String preformat(String html)
    {
        // The text is wrapped as given, with nothing escaped, so callers pass markup that is
        // already escaped.
        return "<pre>" + html + "</pre>";
    }

    /**
     * Control chars and backslashes written as Java escapes (\n, \t, \r, \\, \\uXXXX); with
     * escapeQuotes also the double quote.
     */
    public static String encode(String str, boolean escapeQuotes)
    {
        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0, n = str.length(); i < n; i++) {
            char c = str.charAt(i);
            switch (c) {
            case '\n': buf.append("\\n"); break;
            case '\r': buf.append("\\r"); break;
            case '\t': buf.append("\\t"); break;
            case '\\': buf.append("\\\\"); break;
            case '"':
                if (escapeQuotes)
                    buf.append('\\');
                buf.append(c);
                break;
            default:
                if (c < 0x20)
                    appendHex(buf.append("\\u"), c);
                else
                    buf.append(c);
            }
        }
        return buf.toString();
    }

    public static String unescape(String s, boolean strict) { return unescapeJava(s, strict); }

    /**
     * The text of a quoted string ('...' or "..."); any other text comes back as given.
     */
    public static String unquote(String s)
    {
        // Both ends must hold the same quote char: "'a\"" comes back unchanged, and "\"\"" gives
        // "". Escapes inside are not decoded.
        if (s != null && s.length() >= 2) {
            char q = s.charAt(0);
            if ((q == '"' || q == '\'') && s.charAt(s.length() - 1) == q)
                return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * Removes the quote char at both ends, when it stands at both.
     */
    public static String stripQuotes(String s, char quote)
    {
        // s must be non-null, as its length is read first.
        if (s.length() >= 2 && s.charAt(0) == quote && s.charAt(s.length() - 1) == quote)
            return s.substring(1, s.length() - 1);
        return s;
    }

    public static String quote(String str, char quote) { return quoteWith(str, quote); }

    /**
     * Removes the char from both ends: trim("  a ", ' ') gives "a".
     */
    public static String trim(String s, char c)
    {
        // Strips runs of c at both ends: trim("xxaxx", 'x') gives "a", and a string made only of c
        // gives "".
        int start = 0, end = s.length();
        while (start < end && s.charAt(start) == c)
            start++;
        while (end > start && s.charAt(end - 1) == c)
            end--;
        return s.substring(start, end);
    }

    public static String trimWhitespace(String s) { return s.trim(); }

    /**
     * The text cut to at most max chars, the cut marked by "...".
     */
    public static String truncate(String s, int max)
    {
        if (s == null || s.length() <= max)
            return s;
        // The kept text plus "..." fits in max: truncate("abcdefgh", 6) gives "abc...". Null and
        // short enough text come back as given.
        return s.substring(0, Math.max(0, max - 3)) + "...";
    }

    public static boolean isEmpty(String s)
    {
        // Only null and "" count as empty; "  " does not, and isBlank covers that case.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) { return !isEmpty(s); }
    public static boolean isNonEmpty(String s) { return !isEmpty(s); }
    public static boolean hasText(String s) { return isNotBlank(s); }
    public static boolean hasContent(String s) { return isNotBlank(s); }
    public static String nullIfEmpty(String s) { return emptyToNull(s); }
    public static String trimToNull(String s) { return emptyToNull(s); }

    /** Null-safe, case ignored: an encoding "utf-8" starts with "UTF-". */
    public static boolean startsWith(String s, String prefix) { return s != null && startsWithIgnoreCase(s, prefix); }
    public static boolean hasPrefix(String s, String prefix) { return startsWith(s, prefix); }
    public static boolean contains(String s, String[] substrings) { return containsAny(s, substrings); }
    public static String findOption(String s, String[] prefixes) { return findPrefix(s, prefixes); }

    /**
     * Replaces the prefix when the text starts with it.
     */
    public static String replacePrefix(String s, String prefix, String replacement)
    {
        // Case matters: replacePrefix("http:x", "http:", "https:") gives "https:x", while "HTTP:x"
        // is unchanged.
        return s.startsWith(prefix) ? replacement + s.substring(prefix.length()) : s;
    }

    public static String prefixed(String prefix, String s)
    {
        // A null prefix returns s; string concatenation turns a null s into "null" after a
        // non-null prefix.
        return (prefix != null) ? prefix + s : s;
    }

    public static String removeChars(String s, String chars) { return deleteChars(s, chars); }
    public static String replaceCharsByChar(String s, String chars, char c) { return replaceCharsWith(s, chars, c); }
    public static String sanitize(String s, String match) { return remove(s, match); }

    /**
     * Removes the text between each start marker and the end marker that follows it; the markers
     * stay.
     */
    public static String removeBetween(String s, String start, String end)
    {
        // An unmatched start marker stops the loop and the rest is copied: "a<!--x-->b<!--y-->c"
        // with "<!--" and "-->" gives "a<!---->b<!---->c".
        StringBuffer buf = new StringBuffer(s.length());
        int index = 0, i, j;
        while ((i = s.indexOf(start, index)) >= 0
            && (j = s.indexOf(end, i + start.length())) >= 0) {
            buf.append(s.substring(index, i + start.length()));
            index = j;
        }
        buf.append(s.substring(index));
        return buf.toString();
    }

    public static String collapseWhitespace(String s) { return collapseSpaces(s); }
    public static String cleanName(String s) { return s.trim(); }
    public static String replace(String str, char c, String repl) { return replaceChar(str, c, repl); }
    public static String repeat(char c, int n) { return repeatChar(c, n); }
    public static String join(List/*<String>*/ l) { return joinArguments(l); }
    public static StringBuffer escape(StringBuffer buf, String str, boolean escapeQuote) { return escapeHtml(buf, str, escapeQuote); }

    /**
     * collapseSpaces, then the leading and/or trailing space removed.
     */
    public static String collapseSpaces(String s, boolean trimLeading, boolean trimTrailing)
    {
        // After collapsing, each end holds at most one space outside quotes, so removing one char
        // per side is enough: "  a  b " gives "a b" with both trims.
        s = collapseSpaces(s);
        if (trimLeading && s.startsWith(" "))
            s = s.substring(1);
        if (trimTrailing && s.endsWith(" "))
            s = s.substring(0, s.length() - 1);
        return s;
    }
    public static String mergeSpaces(String s) { return collapseSpaces(s); }
    /**
     * String.trim then also removes control chars at the ends.
     */
    public static String cleanText(String s) { return collapseSpaces(s).trim(); }
    /**
     * Null for null or for text that normalizes to nothing; otherwise the trimmed, collapsed text.
     */
    public static String normalize(String s) { return (s == null || (s = normalizeText(s)).length() == 0) ? null : s; }
    public static String normalizeSpace(String s, boolean trimLeading, boolean trimTrailing) { return normalizeText(s, trimLeading, trimTrailing); }
    public static String expand(String s, Properties props) { return expandProperties(s, props); }
    public static String wrap(String s, int width) { return wrapText(s, width); }
    public static String pad(String s, char pad, int size) { return padRightToTwo(s, pad, size); }
    public static String padLeft(String s, char pad, int size) { return zeroPad(s, pad, size); }
    public static String formatNumber(double d) { return formatDouble(d); }
    public static int indexNotOf(String s, char c) { return indexOfNonNewline(s, c); }
    public static int indexOfNot(String s, char c) { return indexOfNonNewline(s, c); }
    public static String formatGroupState(int value, String[] names, int[] values) { return reverseLookup(value, names, values); }
    public static int parseGroupState(String s, String[] names, int[] values, int unknown) { return lookup(s, names, values, unknown); }

    /**
     * How far a name matches a key: the length of their common prefix, 0 for a null.
     */
    public static int matchRank(String key, String name)
    {
        // matchRank("color", "colour") gives 4, and a null on either side gives 0.
        return (key == null || name == null) ? 0 : commonPrefixLength(key, name);
    }

    /**
     * null and malformed text both give def.
     */
    public static float parseFloat(String s, float def)
    {
        try {
            // RuntimeException covers the NullPointerException from trim on null and the
            // NumberFormatException from bad text; " 2.5 " gives 2.5 and "1e3" gives 1000.0.
            return Float.parseFloat(s.trim());
        }
        catch (RuntimeException e) {
            return def;
        }
    }

    /**
     * Removes the markup tags (&lt;...&gt;) of a text.
     */
    public static String stripFormatting(String s)
    {
        StringBuffer buf = new StringBuffer(s.length());
        int index = 0, i, j;
        // Unlike unescapeHtml, a '<' with no '>' after it keeps the rest of the text: "a<b>c<d"
        // gives "ac<d".
        while ((i = s.indexOf('<', index)) >= 0 && (j = s.indexOf('>', i)) >= 0) {
            buf.append(s.substring(index, i));
            index = j + 1;
        }
        buf.append(s.substring(index));
        return buf.toString();
    }

    public static String toDisplayText(String s) { return unescapeHtml(s); }

    /**
     * A name as the string literal an expression passes it by: "year" for the attribute year, as
     * in getAttrValue("year"), or "A|B" for the element types A and B.
     */
    public static String toVarName(String name)
    {
        // quote escapes backslashes and double quotes in the name, so the result reads back as one
        // literal.
        return quote(name);
    }

    /**
     * Whether a char needs the output format's escaping: control chars, chars above ASCII and the
     * markup chars of HTML and RTF.
     */
    private static boolean isSpecial(char c)
    {
        // 0x7f counts as special because it is above 0x7e, and so does 'é' (233); braces are
        // included alongside the HTML chars.
        return c < 0x20 || c > 0x7e || "<>&\"\\{}".indexOf(c) >= 0;
    }

    /**
     * Index of the first special char at or after from, -1 if none.
     */
    public static int indexOfSpecial(String s, int from)
    {
        // Paired with indexOfSpecialEnd to walk runs: for "ab<&c" this gives 2, and
        // indexOfSpecialEnd(s, 2) gives 4.
        for (int i = from, n = s.length(); i < n; i++) {
            if (isSpecial(s.charAt(i)))
                return i;
        }
        return -1;
    }

    /**
     * Index of the first ordinary char at or after from, -1 if the special run reaches the end.
     */
    public static int indexOfSpecialEnd(String s, int from)
    {
        // -1 means the special run reaches the end of s, so the run runs to s.length().
        for (int i = from, n = s.length(); i < n; i++) {
            if (!isSpecial(s.charAt(i)))
                return i;
        }
        return -1;
    }
}
