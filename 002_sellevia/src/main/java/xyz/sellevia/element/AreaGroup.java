/*
 * Section that holds the child elements of an area, delimited by the <AREA and </AREA tags, with
 * 1763171968 as its end id. It reads its children from the parser into the inherited elements list
 * and answers whether a child of subtype 13 exists. It resolves property values through its parent
 * context, redirecting some property groups depending on the parent's type, subtype and depth.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.List;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.util.MathUtil;

public class AreaGroup extends Section
{
    public AreaGroup(ElementContext context)
    {
        super(context, "<AREA", "</AREA", 1763171968);
    }


    private AreaGroup(ElementContext loc, AreaGroup source)
    {
        super(loc, source);
    }


    public final AreaGroup duplicate(ElementContext context)
    {
        return new AreaGroup(context, this);
    }


    /**
     * Returns the live elements list, not a copy, so changes made through it alter the group.
     */
    public final List getChildren()
    {
        return elements;
    }


    public final int size()
    {
        return elements.size();
    }


    /**
     * Clamps the range to the list: from -5 to 100 over three children scans indexes 0 to 2.
     * Returns true at the first child whose subtype id is 13.
     */
    public final boolean hasTypeInRange(int from, int to)
    {
        from = Math.max(from, 0);
        to = Math.min(to, elements.size());

        TemplateNode node;

        for (int i = from; i < to; i++)
        {
            if ((node = (TemplateNode)elements.get(i)).getSubtypeId() == 13)
            {
                return true;
            }
        }

        return false;
    }


    public final boolean hasSpecialChild()
    {
        // Passing the widest range makes every child get checked.
        return hasTypeInRange(0, Integer.MAX_VALUE);
    }


    @Override
    public final int getDepth()
    {
        // A depth of 3 is reported as 8, and other depths pass through unchanged.
        int depth = super.getDepth();

        if (depth == 3)
        {
            return 8;
        }

        return depth;
    }

    @Override
    public Object getPropertyValue(int par)
    {
        // The parent context must be a TemplateElement for this cast to succeed.
        TemplateElement parent = (TemplateElement)getParentContext();

        // Some property groups are taken from the parent depending on its layout
        switch (par & 0x7ff00000)
        {
            case 37748736:
            {
                // Under a parent of type 16 with subtype 8, this group yields null instead of
                // inheriting.
                if (parent.getType() == 16 && parent.getSubtypeId() == 8)
                {
                    return null;
                }

                break;
            }

            case 157286400:
            {
                if (parent.getDepth() == 5)
                {
                    // Reads the parent's value for the fixed id 157286400, not for par, and adds
                    // one: a parent value of 2 gives 3.
                    int depth = ((Number)parent.getPropertyValue(157286400)).intValue() + 1;

                    return MathUtil.toInteger(depth);
                }

                break;
            }

            case 168820736:
            {
                if (parent.getDepth() == 5)
                {
                    // Replaces the group bits with those of 157286400 (0x9600000), keeping the
                    // sign bit and low 20 bits, then asks the parent for that id.
                    return parent.getPropertyValue(par & 0x800fffff | 0x9600000);
                }

                break;
            }

            default:

                break;
        }

        // Every case that breaks out of the switch inherits the parent's value for par unchanged.
        return parent.getPropertyValue(par);
    }

    public final boolean hasFrame()
    {
        if (getContext() != null)
        {
            return true;
        }

        return false;
    }


    @Override
    public final void readFrom(TemplateParser parser) throws IOException, TemplateException
    {
        // Attributes are read with no ValueWriter.
        parser.readAttributes((ValueWriter)null);

        TemplateNode node;
        int elementId;

        // Stops at the group's own end id or at 57428681. Each other name is tried as a property
        // first and read as a child element only when readProperty rejects it.
        while ((elementId = parser.nextName()) != 1763171968 &&
               elementId != 57428681)
        {
            if (!readProperty(elementId, parser))
            {
                node = (TemplateNode)parser.readElement(this, elementId);

                elements.add(node);
            }
        }

        // Consumes the closing tag once the loop has stopped.
        parser.expectEnd();
    }

    /**
     * Behaves the same as duplicate for the given context.
     */
    @Override
    public final Section copyFor(ElementContext context)
    {
        return duplicate(context);
    }
}
