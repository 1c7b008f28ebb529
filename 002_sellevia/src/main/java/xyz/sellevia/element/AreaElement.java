/*
 * Stock section element that owns one AreaGroup and passes most of its work to it. The group holds
 * the child elements, decides which element contexts are accepted, reads its content from the
 * template stream under property id 57428681, and writes the body. Messages, template attachment
 * and traversal events go to the superclass first and then to the group.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;

public class AreaElement extends AbstractStockSection
{
    /**
     * Each element creates its own group, and the copy constructor duplicates it, so no two
     * elements share a group.
     */
    private AreaGroup area;


    public AreaElement(ElementFactory factory)
    {
        // The factory builds the group bound to this element.
        area = factory.createAreaGroup(this);
    }


    private AreaElement(AreaElement source)
    {
        super(source);

        // Duplicates the source's group bound to this new element. If the group were shared, edits
        // on one copy would show in the other.
        area = source.area.duplicate((ElementContext)this);
    }


    public final AreaGroup getArea()
    {
        return area;
    }


    /**
     * Children are allowed only while the group already holds a child of subtype 13.
     */
    @Override
    final boolean allowsChildren()
    {
        return area.hasSpecialChild();
    }


    @Override
    public final int getKind()
    {
        return 6;
    }

    @Override
    public final int getType()
    {
        return 1;
    }


    @Override
    public final TemplateElement copy()
    {
        return new AreaElement(this);
    }


    /**
     * The superclass rule and the group's allowsContext must both accept the element. The group is
     * asked only when the superclass agrees.
     */
    @Override
    public final boolean acceptsElementType(Element2 element)
    {
        if (super.acceptsElementType(element) == false)
        {
            return false;
        }

        if (area.allowsContext(element) == false)
        {
            return false;
        }

        return true;
    }


    /**
     * True exactly when the group has a non-null context.
     */
    @Override
    public final boolean hasEffectiveElementType()
    {
        return area.hasFrame();
    }


    /**
     * Indexed by level from 0 to 21. Levels 2, 8, 9 to 12, 16 and 18 have their own type lists,
     * and every other level maps to noneTypes.
     */
    private static final int[][] SUBTYPE_IDS = new int[][]
    {
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.parsListTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.textTypes,
        ElementTypes.tableRowsParsTypes,
        ElementTypes.tableRowsParsTypes,
        ElementTypes.tableRowsTypes,
        ElementTypes.tableRowsTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.listItemsListTypes,
        ElementTypes.noneTypes,
        ElementTypes.textListItemDelimitedTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes
    };


    /**
     * A level outside 0 to 21 throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public final int[] getSubtypeIds(int level)
    {
        return SUBTYPE_IDS[level];
    }


    @Override
    public final void dispatchMessage(int msgId, Object[] msgArgs)
    {
        // The superclass receives the message before the group does.
        super.dispatchMessage(msgId, msgArgs);

        area.dispatchMessage(msgId, msgArgs);
    }

    @Override
    public void attachToTemplate() throws TemplateException
    {
        // The superclass attaches first, so a TemplateException from it leaves the group
        // unattached.
        super.attachToTemplate();

        area.attachToTemplate();
    }


    @Override
    protected final boolean handleEvent(TemplateTraversal iterator)
    {
        // The group only sees events that the superclass did not handle.
        if (super.handleEvent(iterator) == true)
        {
            return true;
        }

        return area.handleEvent(iterator);
    }


    @Override
    public final boolean readProperty(int prop, TemplateParser parser)
        throws IOException, TemplateException
    {
        // Property 57428681 holds the whole group, which reads its own attributes and children
        // from the parser. Every other id goes to the superclass.
        if (prop == 57428681)
        {
            area.readFrom(parser);

            return true;
        }

        return super.readProperty(prop, parser);
    }

    @Override
    public final void writeBody(IndentWriter writer)
    {
        // The body consists of the group alone.
        area.writeTo(writer);
    }
}
