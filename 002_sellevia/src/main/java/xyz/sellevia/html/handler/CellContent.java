/*
 * Records one parsed HTML event (a text run, or an opening, closing or empty tag with its
 * attributes) so that a table cell can buffer its content and later replay it in order to any
 * ElementHandler through replayTo.
 */
package xyz.sellevia.html.handler;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

import xyz.sellevia.api.generator.GeneratorException;

final class CellContent
{
    static final int OPEN_TAG  = 1;
    static final int CLOSE_TAG = 2;
    static final int EMPTY_TAG = 3;

    /**
     * Kind 0 marks a text record made by the one-argument constructor; replayTo ignores any value
     * other than 0 and the three tag constants.
     */
    private int kind;
    char[] text;
    private javax.swing.text.html.HTML.Tag tag;
    private MutableAttributeSet attr;

    CellContent (char[] data)
    {
        this.kind = 0;
        this.text = data;
    }

    CellContent (int kind, javax.swing.text.html.HTML.Tag tag, MutableAttributeSet attr)
    {
        this.kind = kind;
        this.tag = tag;
        // The attributes are copied into a new SimpleAttributeSet, so later changes to the
        // caller's set do not alter what is replayed; a null set, as used for closing tags, stays
        // null.
        this.attr = (attr != null) ? new SimpleAttributeSet (attr) : null;
    }

    final void replayTo (ElementHandler handler) throws GeneratorException
    {
        switch (this.kind)
        {
            case 0:
                handler.writeText (this.text);
                break;

            case OPEN_TAG:
                handler.openTag (this.tag, this.attr);
                break;

            case CLOSE_TAG:
                handler.closeTag (this.tag);
                break;

            case EMPTY_TAG:
                handler.emptyTag (this.tag, this.attr);
                break;
        }
    }
}
