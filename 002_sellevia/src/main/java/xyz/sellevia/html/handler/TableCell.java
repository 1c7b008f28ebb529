/*
 * Buffers the content of one HTML table cell (TD or TH) as CellContent records while the parser is
 * inside it, then replays those records into a FlowHandler when render is called. The constructor
 * reads the span, background and alignment attributes, falls back to the row's alignment, and adds
 * the span to the row's column count. countWords derives a size weight from the buffered text, and
 * getPropertyValue and hasEntry expose width, alignment and background to the layout.
 */
package xyz.sellevia.html.handler;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.util.MathUtil;

public final class TableCell extends ElementHandler
{
    private javax.swing.text.html.HTML.Tag tag = null;
    /**
     * Counts how many tags equal to the cell's own tag are open inside it, so that the close of an
     * inner cell does not end this one.
     */
    private int nesting = 0;

    int colspan = 1;
    int rowspan = 1;

    int gridColumn;
    int gridRow;

    /**
     * CellContent records in document order; the cell's own closing tag is never stored.
     */
    private Vector content = new Vector();

    TableCell (TableRow row, javax.swing.text.html.HTML.Tag tag, MutableAttributeSet attr)
    {
        super (row);
        this.tag = tag;

        String atVal;

        // A non-numeric span leaves the default of 1, and 0 or a negative value becomes 1; for
        // example, "3" gives 3 and "0" gives 1.
        if ((atVal = (String)attr.getAttribute (javax.swing.text.html.HTML.Attribute.COLSPAN)) != null)
            try
        {
            this.colspan = Integer.parseInt (atVal);
            if (this.colspan <= 0)
                this.colspan = 1;
        }
            catch (NumberFormatException e)
        {
        }
        if ((atVal = (String)attr.getAttribute (javax.swing.text.html.HTML.Attribute.ROWSPAN)) != null)
            try
        {
            this.rowspan = Integer.parseInt (atVal);
            if (this.rowspan <= 0)
                this.rowspan = 1;
        }
            catch (NumberFormatException e)
        {
        }
        // The row's column count grows by the span, so a row holding a TD with colspan 2 and a
        // plain TD reaches 3.
        row.columnCount += this.colspan;
        this.background = DocumentHandler.parseColor (
                    (String)attr.getAttribute (
                    HTML.Attribute.BGCOLOR));
        // Horizontal alignment comes from the cell's ALIGN, else the row's alignment if that is 0
        // or more, else 1 for TH and 0 for TD.
        if ((this.align = DocumentHandler.parseAlign ((String)attr.getAttribute (
                                    HTML.Attribute.ALIGN))) < 0 &&
            (this.align = row.align) < 0)
        {
            this.align = (tag == javax.swing.text.html.HTML.Tag.TH)
                    ? 1
                    : 0;
        }

        // Vertical alignment follows the same chain, with 1 as the final default.
        if ((this.valign = DocumentHandler.parseVerticalAlign ((String)attr.getAttribute (
                                    HTML.Attribute.VALIGN))) < 0 &&
            (this.valign = row.valign) < 0)
        {
            this.valign = 1;
        }
    }

    /**
     * Constructor used by the table itself: spans stay 1, there is no tag or background, and align
     * and valign stay 0.
     */
    TableCell (Table table)
    {
        super (table);
    }

    @Override
    protected final void writeText (char[] data)
    {
        this.content.add (new CellContent (data));
    }

    @Override
    protected final void openTag (javax.swing.text.html.HTML.Tag tag, MutableAttributeSet attr)
    {
        // Every tag is recorded; one equal to the cell's own tag also raises nesting.
        if (tag == this.tag)
            this.nesting ++;

        this.content.add (new CellContent (CellContent.OPEN_TAG, tag, attr));
    }

    /**
     * A close of the cell's own tag at nesting 0 ends the cell: the row becomes current again and
     * the close is not recorded.
     */
    @Override
    protected final void closeTag (javax.swing.text.html.HTML.Tag tag)
    {
        if (tag == this.tag)
        {
            if (this.nesting == 0)
            {
                // pop out of this level

                this.document.setCurrentHandler (this.parent);
                return;
            }

            this.nesting --;
        }

        this.content.add (new CellContent (CellContent.CLOSE_TAG, tag, null));
    }

    @Override
    protected final void emptyTag (javax.swing.text.html.HTML.Tag tag, MutableAttributeSet attr)
    {
        this.content.add (new CellContent (CellContent.EMPTY_TAG, tag, attr));
    }

    /**
     * Returns the suppressDepth left by the replay, before the saved value is ORed back in, so the
     * caller sees whether the cell's own content started skipping.
     */
    final int render (FlowHandler layout) throws GeneratorException
    {
        int oldSkipDepth = this.document.suppressDepth;

        this.document.suppressDepth = 0; // do not skip anything in a table cell

        // closeBlock and openBlock bracket the replay so that the cell's content forms its own
        // paragraph block in the layout.
        layout.closeBlock (true);

        // For TH the replay is wrapped in B tags with null attributes; being inline, they go to
        // the layout's inline handling.
        if (this.tag == javax.swing.text.html.HTML.Tag.TH)
            layout.openTag (javax.swing.text.html.HTML.Tag.B, null);

        Iterator iter = this.content.iterator();
        while (iter.hasNext())
        {
            CellContent obj = (CellContent) iter.next();
            obj.replayTo (layout);
        }

        if (this.tag == javax.swing.text.html.HTML.Tag.TH)
            layout.closeTag (javax.swing.text.html.HTML.Tag.B);

        layout.openBlock (true);

        int level = this.document.suppressDepth;

        this.document.suppressDepth |= oldSkipDepth;

        return level;
    }

    /**
     * Each non-whitespace character counts 1, and the first one after any whitespace counts 1
     * more; the whitespace state carries over between records. For example, "ab cd" gives 1 + 1 +
     * (1 + 1) + 1 = 5.
     */
    final float countWords()
    {
        int count = 0;
        boolean wordStarted = false;

        Iterator iter = this.content.iterator();
        while (iter.hasNext())
        {
            CellContent obj = (CellContent) iter.next();
            char[] text;

            if ((text = obj.text) == null)
                continue;

            char[] buf = text;
            int len = buf.length;

            for (int idx = 0; idx < len; ++ idx)
            {
                char ch;

                if (Character.isWhitespace (ch = buf [idx]))
                {
                    wordStarted = true;
                }
                else
                {
                    if (wordStarted)
                    {
                        count ++;
                        wordStarted = false;
                    }
                    count ++;
                }
            }
        }

        return count;
    }

    //----- Attribute support: ---------------------------------------------//

    Number width = null;
    private Color background = null;

    int align;
    private int valign;

    /**
     * Width and background are answered only when set, while align and valign are always answered;
     * hasEntry mirrors these conditions.
     */
    @Override
    public final Object getPropertyValue (int key)
    {
        switch (key)
        {
            case 141557762:
                if (this.width != null)
                    return this.width;

                break;

            case 136318978:
                return MathUtil.boxed (this.valign);

            case 136318977:
                return MathUtil.boxed (this.align);

            case 138412033:
                if (this.background != null)
                    return this.background;
                break;
        }

        return super.getPropertyValue (key);
    }

    @Override
    public final boolean hasEntry (int key)
    {
        switch (key)
        {
            case 141557762:
                if (this.width != null)
                    return true;
                break;

            case 136318978:
                return true;

            case 136318977:
                return true;

            case 138412033:
                if (this.background != null)
                    return true;
                break;
        }

        return super.hasEntry (key);
    }
}
