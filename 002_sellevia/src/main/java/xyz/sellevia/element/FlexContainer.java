/*
 * Template node of type 8 that owns a Section of child control elements and a ContainerState as
 * its body. Property queries are routed by id group (id & 0x7f000000): groups 50331648 and
 * 67108864 go to the parent section when the subtype is 18 or 19, group 117440512 goes to
 * activeState, and all other ids go to body. activeState normally is body, but setState can point
 * it at another PropertyNode until resetState or a null argument restores body. Messages, template
 * attachment, events, reading and writing are passed on to the controls section after the
 * superclass has had its turn, and getSubtypeIds reads the type's row from attrTable.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.ValueStore;

/**
 * Container element holding a section of control elements.
 */
public class FlexContainer extends TemplateNode
{
    /**
     * Child controls between the section's start and end tags; each copy gets its own section.
     */
    private Section     controls;
    /**
     * Never null after construction: setState substitutes body for a null argument.
     */
    private PropertyNode    activeState;
    
    //---- CONSTRUCTION ----

    public FlexContainer()
    {
        controls = new Section(this, "<CTRLS", "</CTRLS", -1174324299);
        // The body is created with this container, and activeState starts out equal to it.
        body = new ContainerState(this);
        activeState = body;

        xyz.sellevia.element.Property freetCompat;

        (freetCompat = (xyz.sellevia.element.Property)body.getEntryById(1946157056)).setOption(528, false);
        freetCompat.setDefaultValue(MathUtil.valueOf(3));
    }

    private FlexContainer(FlexContainer src)
    {
        super(src);
        // The section is copied for this new container; activeState is not taken from src, so the
        // copy starts with its own body active.
        controls = src.controls.copyFor((ElementContext)this);
        activeState = body;
    }

    //---- STATE ----

    public final Section    getControls()
    { return controls; }

    //---- STATE IMPLEMENTATION ----

    @Override
    public final int[] getSubtypeIds(int type) { return attrTable[type]; }

    /**
     * The depth comes from the subtype folded by normalizeKind; for example subtype 17 gives 3, 19
     * gives 8 and 5 gives 0.
     */
    @Override
    public final int getDepth()
    { return normalizeKind(getSubtypeId()); }
    
    /**
     * Maps related kinds onto a common kind; any other kind gives 0.
     */
    public static int normalizeKind(int kind)
    {
        switch (kind)
        {
        case 3:
        case 17:
            return 3;
        case 8:
        case 19:
            return 8;
        case 13:
            return 13;
        default:
            return 0;
        }
    }

    /**
     * Resets the compatibility property if its value no longer fits the current kind mask.
     */
    @Override
    public final void onAttached()
    {
        // Only a locally stored value is checked; clearing it makes the entry report its default
        // again.
        Property p = body.getEntryById(1946157056);
        if (p.hasValue())
        {
            int k = ((Integer)p.getValue()).intValue();
            int[] mask = getCategorySubtypeIds();
            // The value is cleared when MathUtil.compare of the category subtype ids and the value
            // is negative.
            if (MathUtil.compare(mask, k) < 0)
                p.clearValue();  // reset to default
        }
    }

    /**
     * Handle some control property IDs.
     */
    @Override
    public final Object getPropertyValue(int id)
    {
        // Subtypes 18 and 19 read the first two groups from the parent section, group 117440512
        // reads from the active state, and all else reads from body.
        switch (id & 0x7f000000)
        {
        case 50331648:
        case 67108864:
            switch (getSubtypeId())
            {
            case 18:
            case 19:
                return getParentSection().getPropertyValue(id);
            default:
                return body.getPropertyValue(id);
            }
        case 117440512:
            return activeState.getPropertyValue(id);
        }
        
        return body.getPropertyValue(id);
    }

    @Override
    public final boolean isSetLocally(int id)
    {
        // This uses the same routing as getPropertyValue, and so do isSpecified, hasEntry and getChild. All
        // five switches must stay in step, or a property could be read from one node and reported
        // as set locally or specified by another.
        switch (id & 0x7f000000)
        {
        // Same split as getPropertyValue: subtypes 18 and 19 ask the parent section.
        case 50331648:
        case 67108864:
            switch (getSubtypeId())
            {
            case 18:
            case 19:
                return getParentSection().isSetLocally(id);
            default:
                return body.isSetLocally(id);
            }
        // Group 117440512 follows activeState, so the answer changes after setState.
        case 117440512:
            return activeState.isSetLocally(id);
        }
        
        return body.isSetLocally(id);
    }

    @Override
    public final boolean isSpecified(int id)
    {
        switch (id & 0x7f000000)
        {
        case 50331648:
        case 67108864:
            switch (getSubtypeId())
            {
            case 18:
            case 19:
                return getParentSection().isSpecified(id);
            default:
                return body.isSpecified(id);
            }
        case 117440512:
            return activeState.isSpecified(id);
        }
        
        return body.isSpecified(id);
    }

    @Override
    public final boolean hasEntry(int id)
    {
        switch (id & 0x7f000000)
        {
        case 50331648:
        case 67108864:
            switch (getSubtypeId())
            {
            case 18:
            case 19:
                return getParentSection().hasEntry(id);
            default:
                return body.hasEntry(id);
            }
        case 117440512:
            return activeState.hasEntry(id);
        }
        
        return body.hasEntry(id);
    }

    @Override
    public final ValueStore getChild(int id)
    {
        switch (id & 0x7f000000)
        {
        case 50331648:
        case 67108864:
            switch (getSubtypeId())
            {
            case 18:
            case 19:
                return getParentSection().getChild(id);
            default:
                return body.getChild(id);
            }
        case 117440512:
            return activeState.getChild(id);
        }
        
        return body.getChild(id);
    }

    /**
     * Changes only the body's handler, which its getParent returns, and leaves its inherited
     * parent field alone; the cast relies on body being the ContainerState set in the constructor.
     */
    public final void setHandler(ValueStore hd)
    { ((ContainerState)body).handler = hd; }

    /**
     * Makes body active again and returns it.
     */
    public final PropertyNode resetState()
    { return (activeState = body); }

    public final void setState(PropertyNode statebase)
    { activeState = (statebase != null ? statebase : body); }

    public final PropertyNode getState()
    { return activeState; }
    
    //---- ELEMENT IMPLEMENTATION ----

    public final int getElementCount()
    { return controls.elements.size(); }

    /**
     * Returns the section's own list, so changes made through it show in the section.
     */
    public final List getElements()
    { return controls.elements; }

    public final void insertAt(int pos, ElementBase e)
    { controls.insertElement(pos, e); }

    public final boolean remove(ElementBase e)
    { return controls.removeElement(e); }

    @Override
    public final int getType()
    { return 8; }

    public final int indexOf(ElementBase e)
    { return controls.indexOfElement(e); }

    @Override
    public final TemplateNode copy()
    { return new FlexContainer(this); }
    
    //---- MESSAGE HANDLING ----

    @Override
    public final void dispatchMessage(int msgId, Object[] args)
    {
        // The superclass and then every child control receive the message before the fix-up below.
        super.dispatchMessage(msgId, args);
        
        // pass message along to list elements
        controls.dispatchMessage(msgId, args);
        
        // For message 8 with a first argument below 272 on subtype 13, the children's values of
        // entry 134217730 are examined; for example values 0, 1, 0 turn both zeros into 3, while
        // values 0, 2 are left unchanged.
        if (msgId == 8 && ((Integer)args[0]).intValue() < 272 && getSubtypeId() == 13)
        {
            List elements = controls.elements;
            boolean hasZero = false;
            boolean hasOne = false;
            Iterator it = elements.iterator();
            while (it.hasNext())
            {
                switch (((ElementBase)it.next()).getInt(134217730))
                {
                case 0:
                    hasZero = true;
                    break;
                case 1:
                    hasOne = true;
                    break;
                }
            }
            // when both 0 and 1 occur, elements with 0 are changed to 3
            if (hasZero && hasOne)
            {
                // A second pass is needed because the change depends on what the whole list
                // contains.
                for (ElementBase e : (List<ElementBase>)elements)
                {
                    if (e.getInt(134217730) == 0)
                        e.body.setIntValue(134217730, 3);
                }
            }
        }
    }
    
    //---- PERSISTENCE ----

    @Override
    public void attachToTemplate() throws TemplateException
    {
        // The container attaches before its controls.
        super.attachToTemplate();

        // notify controls
        controls.attachToTemplate();
    }

    @Override
    protected final boolean handleEvent(TemplateTraversal evt)
    {
        // Events the superclass does not handle go to the controls section.
        if (super.handleEvent(evt))
            return true;
        
        return controls.handleEvent(evt);
    }

    //---- INPUT ----------------------------------------------------------------------------------------

    /**
     * Reads the controls section; all other properties are read by the superclass.
     */
    @Override
    public final boolean readProperty(int id, TemplateParser tr) throws IOException, TemplateException
    {
        switch (id)
        {
        // The controls section reads its own content from the parser.
        case 1782208652:
            controls.readFrom(tr);
            return true;
        default:
            return super.readProperty(id, tr);
        }
    }

    //---- OUTPUT ---------------------------------------------------------------------------------------

    protected final void writeBody(IndentWriter out)
    {
        // The body written by this container consists of the controls section only.
        controls.writeTo(out);
    }
    
    //---- CONSTANTS ------------------------------------------------------------------------------------

    private static final int[][]    attrTable = new int[][] 
    {
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.textParTypes,
        ElementTypes.textTypes,
        ElementTypes.tableRowTextParTypes,
        ElementTypes.listItemTextParTypes,
        ElementTypes.listItemDelimitedParTypes,
        ElementTypes.noneTypes,
        ElementTypes.textTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.tableRowTextParTypes,
        ElementTypes.noneTypes,
        ElementTypes.tableRowTypes,
        ElementTypes.noneTypes,
        ElementTypes.listItemTextParTypes,
        ElementTypes.noneTypes,
        ElementTypes.listItemDelimitedParTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
    };

}
