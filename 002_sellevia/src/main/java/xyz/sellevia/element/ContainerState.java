package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.ValueStore;

final class ContainerState extends TemplateContainer
{
    /**
     * This table and defaultGroups both have six entries in the same order, and they are passed to
     * the superclass together.
     */
    private static final xyz.sellevia.element.Property[][]   defaultSpecs = new xyz.sellevia.element.Property[][]
    {
        ElementProperties.rowProperties,
        ElementProperties.tableRowProperties,
        ElementProperties.listItemProperties,
        ElementProperties.textProperties,
        ElementProperties.textFlowProperties,
        ElementProperties.paragraphProperties,
    };

    private static final Option[][] defaultGroups = new Option[][]
    {
        ElementProperties.rowGroups,
        ElementProperties.tableRowGroups,
        ElementProperties.listItemGroups,
        ElementProperties.textGroups,
        ElementProperties.textFlowGroups,
        ElementProperties.paragraphGroups,
    };

    /**
     * Set together with the parent store; returned by getParent().
     */
    ValueStore handler;
    
    public ContainerState(FlexContainer control)
    {
        super(control, defaultSpecs, defaultGroups);
    }

    private ContainerState(FlexContainer control, ContainerState src)
    {
        super(control, src);
    }

    /**
     * Creates a copy of this state for the given control.
     */
    @Override
    public final PropertyNode withTemplate(TemplateOwner control)
    { return new ContainerState((FlexContainer)control, this); }
    
    //---- INITIALIZATION ----

    @Override
    protected final void init()
    {
        super.init();

        Property p;
        // The property may be absent from the tables, so it is bound only when it exists.
        if ((p = getEntryById(117440513)) != null)
            p.setListener(this);
    }


    /**
     * Both fields are set together. A later setHandler changes only handler, and getParent then
     * returns that handler while parentStore keeps the earlier store.
     */
    @Override
    public final void setParent(ValueStore p)
    {
        parent = p;
        handler = p;
    }
    
    @Override
    public final ValueStore getParent()
    { return handler; }

    //---- PROPERTY CHANGE HANDLING ----

    @Override
    public final void visit(Property p)
    {
        // The style is cleared when the property is unset, so an old style does not stay active. A
        // set property must be a StyleAttribute.
        if (p.getFlags() == 117440513)
            parentValue = (p.hasValue() ? ((StyleAttribute)p) : null);

        super.visit(p);
    }
    
    @Override
    public final boolean isHidden(int id)
    {
        // For this id group, an entry counts as set here whenever it has a value or a default. The
        // superclass rule is bypassed.
        if ((id & 0x7f000000) == 117440512)
            return hasValueOrDefault(id);

        return super.isHidden(id);
    }


}
