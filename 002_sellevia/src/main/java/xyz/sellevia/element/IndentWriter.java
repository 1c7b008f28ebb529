/*
 * Serializes a template element tree as indented text, one tag, attribute or list entry per line,
 * with `quote` escaping the string values. Each line also goes to `tracker`: names through
 * `addDebugEntry`, and most values through `addDebugEntry2` or `addDebugEntry`. `lineCount` holds
 * the number of the next line to be written. Writers read it before and after their output to
 * store line ranges on the objects they write (`minIndex`/`maxIndex`, `setMinIndex`/`setMaxIndex`,
 * `firstLine`/`lastLine`). `indent`/`outdent` change a tab depth that the overridden `println`
 * methods write before each line. Every caller must pair them so that blocks close at the depth
 * where they opened.
 */
package xyz.sellevia.element;

import java.io.File;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.SortKey;
import xyz.sellevia.generator.AbstractSortKey;
import xyz.sellevia.generator.SortKeyList;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

final class IndentWriter extends PrintWriter
{
    /**
     * Receives a debug entry for each name and most values written, and supplies the `directory`
     * that `resolvePath` relativizes against.
     */
    DocTemplate tracker;

    private CharsetEncoder encoder;
    /**
     * When false, `indent` and `outdent` do nothing, so depth stays 0 and no tabs are written,
     * while line counting still works.
     */
    private boolean indenting;


    IndentWriter(DocTemplate tracker, OutputStream out, Charset charset, boolean indenting)
    {
        super(new OutputStreamWriter(out, charset));

        this.tracker=tracker;

        this.encoder=charset.newEncoder();
        this.indenting=indenting;

        // Starting at 1 makes `lineCount` the 1-based number of the line the next `println` will
        // write.
        lineCount=1;
    }


    /**
     * `minIndex` gets the line of the open tag and `maxIndex` the line of the closing tag, because
     * `lineCount` is read just before each of those lines is printed. The node's own output, from
     * `writeTo`, sits one level deeper between them.
     */
    final void writeNode(TemplateElement node)
    {
        node.minIndex=lineCount;

        writeOpenTag(TagNames.openTags[node.getType()],
            node);

        indent();

        node.writeTo(this);

        outdent();

        node.maxIndex=lineCount;

        writeTagEnd(TagNames.closeTags[node.getType()]);
    }


    /**
     * Writes the tag, whatever `valueWriter` appends to the buffer, and then '>', all on one line;
     * a null `valueWriter` gives just the tag followed by '>'.
     */
    final void writeOpenTag(String tag, ValueWriter valueWriter)
    {
        StringBuffer attributeList=new StringBuffer();

        attributeList.append(tag);
        tracker.addDebugEntry(tag);

        if (valueWriter!=null)
        {
            valueWriter.appendDisabledFlag(this,
                attributeList);
        }

        attributeList.append('>');
        println(attributeList.toString());
    }


    /**
     * The closing tag is printed before its debug entry is recorded, the reverse of
     * `writeOpenTag`.
     */
    final void writeTagEnd(String tagEnd)
    {
        println(tagEnd+">");
        tracker.addDebugEntry(tagEnd);
    }


    /**
     * Appends ` name='value'` to the buffer without printing it. The value is escaped by `quote`,
     * but its raw form is what goes to `addDebugEntry2`.
     */
    private void appendAttribute(StringBuffer buffer,
        String name, String value)
    {
        buffer.append(' ').append(name);
        tracker.addDebugEntry(name);

        buffer.append('=').append(quote(value));
        tracker.addDebugEntry2(value);
    }


    /**
     * Writes the boolean as a quoted word, e.g. `name='true'`, through `appendAttribute`.
     */
    final void appendBoolAttribute(StringBuffer buffer,
        String name, boolean value)
    {
        appendAttribute(buffer, name, value ? "true" : "false");
    }


    /**
     * Parameters come value first, name second; the value is logged with `addDebugEntry`, unlike
     * `writeAttributeRef`, which uses `addDebugEntry2`.
     */
    final void writeAttribute(String value, String name)
    {
        println(name+"="+quote(value));

        tracker.addDebugEntry(name);
        tracker.addDebugEntry(value);
    }


    final void writeAttributeRef(String value, String name)
    {
        println(name+"="+quote(value));

        tracker.addDebugEntry(name);
        tracker.addDebugEntry2(value);
    }


    /**
     * The value is relativized against tracker.directory, its separators become '/', and it is
     * wrapped in single quotes directly, without quote's escaping.
     */
    final void writeQuotedAttribute(String value, String name)
    {
        value=resolvePath(value);

        println(name+"='"+value+"'");

        tracker.addDebugEntry(name);
        tracker.addDebugEntry2(value);
    }


    /**
     * The float is written unquoted in the form `StringUtil.formatFloat` returns.
     */
    final void writeFloatAttribute(float value, String name)
    {
        String valueString=StringUtil.formatFloat(value);

        println(name+"="+valueString);

        tracker.addDebugEntry(name);
        tracker.addDebugEntry(valueString);
    }


    /**
     * True writes the bare name; false writes `name=false` and logs the extra "false" entry, so
     * only the false case adds two debug entries.
     */
    final void writeFlagAttribute(boolean value, String name)
    {
        tracker.addDebugEntry(name);

        if (value)
        {
            println(name);
            return;
        }

        println(name+"=false");

        tracker.addDebugEntry("false");
    }


    /**
     * `value` is an index into `values`; for example index 1 with values {"a","b"} writes
     * `name='b'`, and an index outside the array throws `ArrayIndexOutOfBoundsException`.
     */
    final void writeIndexedAttribute(int value,
        String[] values, String name)
    {
        println(name+"="+quote(values[value]));

        tracker.addDebugEntry(name);
        tracker.addDebugEntry(values[value]);
    }


    final void writeTemplateAttribute(TemplateQuery query,
        String attributeName)
    {
        // The pattern is trimmed before quoting, so leading or trailing whitespace in the query
        // text is not written.
        String value=query.getPattern().trim();

        println(attributeName+"="+quote(value));

        tracker.addDebugEntry(attributeName);
        tracker.addDebugEntry2(value);
    }


    /**
     * Writes the whole list on one line as `name={'a';'b'}`, with ';' only between items; an empty
     * array gives `name={}`.
     */
    final void writeStringList(String[] list, String name)
    {
        StringBuffer buffer=new StringBuffer();

        buffer.append(name).append("={");
        tracker.addDebugEntry(name);

        boolean notFirst=false;

        for (String value : list)
        {
            if (notFirst)
            {
                buffer.append(';');
            }
            else
            {
                notFirst=true;
            }

            buffer.append(quote(value));
            tracker.addDebugEntry2(value);
        }

        buffer.append('}');
        println(buffer);
    }


    final void writePassedParams(Iterator i)
    {
        tracker.addDebugEntry("PASSED_PARAMS");
        println("PASSED_PARAMS={");
        indent();

        StringBuffer buffer=new StringBuffer();

        while (i.hasNext())
        {
            PassedParameter param=(PassedParameter)i.next();
            param.setMinIndex(lineCount);

            // The one buffer is reused for every entry, so it must be emptied before each is
            // built.
            buffer.setLength(0);

            String name=param.getName();

            buffer.append(quote(name));
            tracker.addDebugEntry(name);

            // The expression field is written only when the expression is not empty, so an entry
            // may hold the name alone.
            if (param.expression.isNotEmpty())
            {
                String exprText=param.expression.getPattern();

                buffer.append(',').append(quote(
                    exprText));
                tracker.addDebugEntry("EXPR");
                tracker.addDebugEntry2(exprText);
            }

            buffer.append(';');
            println(buffer.toString());

            param.setMaxIndex(lineCount-1);
        }

        outdent();
        println('}');
    }


    /**
     * Each override becomes `'label'`, then `,'styledata'` when a style is set, or else
     * `,'','expression'` when an expression is set. Optional `cond=` and `disabled` fields and a
     * ';' follow. Line ranges are stored as in `writePassedParams`.
     */
    final void writeStyleOverrides(Iterator i)
    {
        tracker.addDebugEntry("STYLE_OVERRIDES");
        println("STYLE_OVERRIDES={");

        indent();

        StringBuffer buffer=new StringBuffer();

        while (i.hasNext())
        {
            StyleOverride override=(StyleOverride)i.next();
            override.setMinIndex(lineCount);

            buffer.setLength(0);

            String selector=override.getLabel();

            buffer.append(quote(selector));
            tracker.addDebugEntry(selector);

            Style style;

            if ((style=override.getStyle())!=null)
            {
                selector=style.getData().toString();

                buffer.append(',').append(quote(
                    selector));
                tracker.addDebugEntry(selector);
            }
            else
            {
                String expression;

                if ((expression=override.getExpression())!=null)
                {
                    // An empty quoted field fills the slot the style data would use, so the
                    // expression always lands in the third field.
                    buffer.append(',').append(
                        quote(StringUtil.EMPTY));
                    tracker.addDebugEntry(StringUtil.EMPTY);

                    buffer.append(',').append(
                        quote(expression));
                    tracker.addDebugEntry(expression);
                }
            }

            if (override.hasEnablingCondition())
            {
                String condition=override.getEnablingCondition().getPattern().trim();

                buffer.append(',');

                buffer.append("cond=").append(
                    quote(condition));

                tracker.addDebugEntry("cond");
                tracker.addDebugEntry2(condition);
            }

            if (override.isDisabled())
            {
                buffer.append(',').append("disabled");
                tracker.addDebugEntry("disabled");
            }

            buffer.append(';');
            println(buffer.toString());

            override.setMaxIndex(lineCount-1);
        }

        outdent();

        println('}');
    }


    /**
     * Writes an `HKEYS={ ... }` block with one `'expr'` line per key, optionally followed by
     * `required` and `global`; a null array throws `NullPointerException` in the for-each loop.
     */
    final void writeHkeys(HyperKey[] keys)
    {
        tracker.addDebugEntry("HKEYS");
        println("HKEYS={");
        indent();

        StringBuffer buffer=new StringBuffer();

        for (HyperKey key : keys)
        {
            key.setMinIndex(lineCount);

            buffer.setLength(0);

            String exprText=key.keyExpression.getPattern();

            buffer.append(quote(exprText));

            tracker.addDebugEntry("HKEY");
            tracker.addDebugEntry2(exprText);

            if (key.isRequired())
            {
                buffer.append(',').append(
                    "required");
                tracker.addDebugEntry("required");
            }

            if (key.isGlobal())
            {
                buffer.append(',').append(
                    "global");
                tracker.addDebugEntry("global");
            }

            buffer.append(';');
            println(buffer.toString());

            key.setMaxIndex(lineCount-1);
        }

        outdent();
        println('}');
    }


    /**
     * Writes a `RULES={ ... }` block; a null array still writes the opening and closing lines with
     * nothing between them. A rule whose `isRequired()` is true gets the `recursive` flag.
     */
    final void writeRules(LocationRule[] rules)
    {
        tracker.addDebugEntry("RULES");
        println("RULES={");

        indent();

        StringBuffer buffer=new StringBuffer();

        if (rules!=null)
        {
            for (LocationRule rule : rules)
            {
                rule.setMinIndex(lineCount);

                String ruleExpr=rule.describe(4);

                buffer.append(quote(ruleExpr));

                tracker.addDebugEntry("RULE");
                tracker.addDebugEntry2(ruleExpr);

                if (rule.isDisabled())
                {
                    buffer.append(',').append(
                        "disabled");
                    tracker.addDebugEntry("disabled");
                }

                if (rule.isRequired())
                {
                    buffer.append(',').append(
                        "recursive");
                    tracker.addDebugEntry("recursive");
                }

                buffer.append(';');
                println(buffer);

                rule.setMaxIndex(lineCount-1);
                // The buffer is reused across rules and cleared at the end of each pass, since
                // nothing clears it at the start.
                buffer.setLength(0);
            }
        }

        outdent();
        println('}');
    }


    /**
     * Builds `{field,direction[,unique][,case_sensitive]}`, where mode 0 writes `expr=` and mode 2
     * writes `lpath=` formatted against `node`. Any other mode writes no field, giving for example
     * `{,` followed by the direction. `unique` is left out when `inList` is true because
     * `writeCondition` writes it once for the whole list.
     */
    private StringBuffer appendCondition(StringBuffer buffer,
        Element2 node, SortKey cond, boolean inList)
    {
        buffer.append('{');

        switch (cond.getMode())
        {
            case 0:

                String exprText=cond.getExpression();

                buffer.append("expr");
                buffer.append('=').append(quote(exprText));

                tracker.addDebugEntry("expr");
                tracker.addDebugEntry2(exprText);
                break;

            case 2:

                String locnPathText=cond.getPath().format(node);

                buffer.append("lpath");
                buffer.append('=').append(quote(locnPathText));

                tracker.addDebugEntry("lpath");
                tracker.addDebugEntry2(locnPathText);
        }

        // `getDirection()` indexes `Constants.sortDirections` directly, so it must be a valid
        // index of that array.
        String directionName=Constants.sortDirections[cond.getDirection()];

        buffer.append(',').append(directionName);
        tracker.addDebugEntry(directionName);

        if ((!inList) && cond.isUnique())
        {
            buffer.append(',').append("unique");
            tracker.addDebugEntry("unique");
        }

        if (cond.isCaseSensitive())
        {
            buffer.append(',').append(
                "case_sensitive");

            tracker.addDebugEntry("case_sensitive");
        }

        buffer.append('}');
        return buffer;
    }


    /**
     * A single `SortKey` goes on one line as `propName={...}`. Any other condition is cast to
     * `SortKeyList`, so another subtype throws `ClassCastException`. A list is written as a block
     * with one `{...};` line per key, each with its own line range, and an optional `unique` line.
     * The condition's range covers every line written.
     */
    final void writeCondition(Element2 node, AbstractSortKey cond, String propName)
    {
        tracker.addDebugEntry(propName);
        cond.setMinIndex(lineCount);

        if (cond instanceof SortKey)
        {
            StringBuffer buffer=new StringBuffer();
            buffer.append(propName).append('=');

            appendCondition(buffer, node, (SortKey)cond, false);

            println(buffer);
        }
        else
        {
            println(propName+"={");
            indent();

            for (SortKey key : ((SortKeyList)cond).getItems())
            {
                key.setMinIndex(lineCount);
                println(appendCondition(new StringBuffer(), node,
                    key, true).append(';'));

                key.setMaxIndex(lineCount-1);
            }

            if (cond.isUnique())
            {
                println("unique");
                tracker.addDebugEntry("unique");
            }

            outdent();
            println('}');
        }

        cond.setMaxIndex(lineCount-1);
    }


    /**
     * Resets the node's `firstLine`/`lastLine` and every entry's `index`/`line` to 0 before
     * writing, so entries absent from `props` are left at 0. An empty `props` writes nothing and
     * returns with everything at 0. `Collections.sort` reorders the caller's list in place and
     * needs its elements to be mutually comparable.
     */
    final void writeSortedList(PropertyNode node, List props, String listName)
    {
        node.firstLine=0;
        node.lastLine=0;

        for (Property prop : (Collection<Property>)node.getEntries())
        {
            prop.index=0;
            prop.line=0;
        }

        if (props.isEmpty())
        {
            return;
        }

        Collections.sort(props);

        tracker.addDebugEntry(listName);

        // Header.
        node.firstLine=lineCount;
        println(listName+"={");
        indent();

        for (Property prop : (List<Property>)props)
        {
            prop.write(this);
        }

        outdent();

        // lastLine is the line of the closing brace.
        node.lastLine=lineCount;
        println('}');
    }


    final String quote(String stringValue)
    {
        StringBuffer buffer=new StringBuffer();
        buffer.append('\'');

        int maxIndex=stringValue.length();

        for (int i=0; i<maxIndex; i++)
        {
            char charValue=stringValue.charAt(i);

            switch (charValue)
            {
                case '\'':

                    buffer.append('\\').append('\'');
                    break;

                case '\\':

                    buffer.append('\\').append('\\');
                    break;

                case '\r':

                    buffer.append('\\').append('r');
                    break;

                default:

                    if ((encoder!=null)&&encoder.canEncode(charValue))
                    {
                        buffer.append(charValue);
                    }
                    else
                    {
                        buffer.append('\\').append('u').append(
                            StringUtil.zeroPad(Integer.toString(charValue, 16), '0', 4));
                    }
            }
        }

        buffer.append('\'');
        return buffer.toString();
    }


    /**
     * Makes the path relative to `tracker.directory` and turns the platform separator into '/', so
     * a Windows path such as `a\b` is written as `a/b`.
     */
    final String resolvePath(String path)
    {
        path=PathUrlUtil.relativizeStrings(tracker.directory, path);

        return path.replace(File.separatorChar, '/');
    }


    //-------------------------------------------------------------------------
    // INDENTATION.
    //-------------------------------------------------------------------------

    /**
     * Indent depth counter.
     */
    private int depth=0;

    /**
     * Indent buffer (will contain tabs).
     */
    private char[] indentBuffer=null;

    /**
     * Counts all line breaks.
     */
    private int lineCount;


    /**
     * Returns the number of the line the next `println` will write, not the count of lines already
     * written.
     */
    final int getLineCount()
    {
        return lineCount;
    }


    /**
     * The tab buffer is allocated with at least 64 entries and reused until the depth exceeds its
     * length. For example, depth 3 allocates 64 tabs once and writes 3, while depth 70 allocates
     * 70.
     */
    private void writeIndent()
    {
        int maxIndex=depth;

        if ((indentBuffer==null) || (indentBuffer.length<maxIndex))
        {
            maxIndex=MathUtil.max(maxIndex, 64);

            indentBuffer=new char[maxIndex];

            Arrays.fill(indentBuffer, '\t');
        }

        write(indentBuffer, 0, depth);
    }


    /**
     * Depth grows only when indenting is on; each call must be matched by an `outdent`.
     */
    final void indent()
    {
        if (indenting)
        {
            depth++;
        }
    }


    /**
     * Depth can go below zero if calls are unbalanced; `println` writes tabs only for depth above
     * 0, so it then writes none.
     */
    final void outdent()
    {
        if (indenting)
        {
            depth--;
        }
    }


    /**
     * Writes the text after the current indent, counting each of its lines.
     */
    @Override
    public final void println(String text)
    {
        if (depth>0)
        {
            writeIndent();
        }

        int start=0;
        int end;

        // Only the first line of the text gets the indent; each later line after an embedded '\n'
        // starts at column 0. Every piece counts as a line, so `a\nb` adds 2 to `lineCount`.
        while ((end=text.indexOf('\n', start))>=0)
        {
            super.println(text.substring(start, end));

            // Increment line count.
            lineCount++;

            start=end+1;
        }

        super.println(text.substring(start));

        lineCount++;
    }


    /**
     * Same splitting and counting as `println(String)`, applied to `object.toString()`; this is
     * the overload the `StringBuffer` arguments reach, and a null object throws
     * `NullPointerException`.
     */
    @Override
    public final void println(Object object)
    {
        if (depth>0)
        {
            writeIndent();
        }

        String text=object.toString();
        int start=0;
        int end;

        while ((end=text.indexOf('\n', start))>=0)
        {
            super.println(text.substring(start, end));

            // Increment line count.
            lineCount++;

            start=end+1;
        }

        super.println(text.substring(start));
        lineCount++;
    }


    /**
     * A single character always adds exactly one line.
     */
    @Override
    public final void println(char charValue)
    {
        if (depth>0)
        {
            writeIndent();
        }

        super.println(charValue);
        lineCount++;
    }
}
