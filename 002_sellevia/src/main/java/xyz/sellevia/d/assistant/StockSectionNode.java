/*
 * Represents one stock section as a reference tree node. It shows the section's name and exposes
 * the section's type, which the renderer uses to pick an icon. It also builds an HTML description
 * and code snippets. All three snippets from collectSourceNames are built from the same
 * variable-name form of the section name.
 */
package xyz.sellevia.d.assistant;

import java.util.List;

import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.util.StringUtil;

//===========================================================================
/**
 * A reference tree node that represents a stock-section.
 */
final class StockSectionNode extends AssistantNode
{
    private AbstractStockSection
        section;


    //-----------------------------------------------------------------------
    StockSectionNode (ReferenceTreePanel assistant, AbstractStockSection section)
    {
        super (assistant);

        // Kind 7 selects the stock-section case in NodeRenderer, which indexes its icon table with
        // getSectionType.
        kind = 7; // stock-section node
        this.section = section;
    }


    //-----------------------------------------------------------------------
    @Override
    public final String toString ()
    {
        return (section.getName ());
    }


    //-----------------------------------------------------------------------
    final int getSectionType ()
    {
        // The renderer uses this value directly as an index into its 19-slot icon table.
        return (section.getType ());
    }


    //-----------------------------------------------------------------------
    @Override
    final String getDescription ()
    {
        StringBuffer
            desc;
        String
            s;

        // Table with the section's name and type, followed by its
        // description, if any
        desc = new StringBuffer ();
        desc.append ("<table border=0 cellpadding=0 valign=top>");

        // One row format is reused for both rows: %1% is the label, and %2% is the value in code
        // font.
        s = "<tr><td width=90><font size=\"-1\"><b>%1%:</b></font></td><td><code>%2%</code></td></tr>";
        // The name is HTML-escaped before it is quoted and italicised, so markup characters in it
        // show as plain text.
        StringUtil.appendRow (desc, s, "Stock-Section", StringUtil.format (
            "<i>'%1%'</i>", StringUtil.escapeHtml (section.getName ())));

        StringUtil.appendRow (desc, s, "Section Type", StringUtil.escapeHtml (section.toString ()));

        desc.append ("</table>");

        // The description paragraph is added only for non-empty text, and getDescription must not
        // return null. The text is escaped like the other values.
        if ((s = section.getDescription ()).length () > 0) {
            desc.append ("<p>").append (StringUtil.escapeHtml (s));
        }
        return (desc.toString ());
    }

    //-----------------------------------------------------------------------
    @Override
    final boolean hasSource ()
    {
        return (true);
    }

    //-----------------------------------------------------------------------
    @Override
    final void collectSourceNames (List accu)
    {
        String
            varName;

        varName = StringUtil.toVarName (section.getName ());
        // The bare variable comes first, followed by the two call snippets that take it as their
        // argument.
        accu.add (varName);
        accu.add (StringUtil.format ("callStockSection(%1%)", varName));
        accu.add (StringUtil.format ("checkStockSectionOutput(%1%)", varName));
    }

} // End of class
