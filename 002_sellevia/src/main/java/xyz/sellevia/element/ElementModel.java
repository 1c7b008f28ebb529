/*
 * Resolves element property values in layers: values held in this model first, then, for ids whose
 * top bits (mask 0x7f000000) select group 0x08, the element's linked style, then its container
 * under a remapped id. hasParentValue, getParentValue and getParentAt follow the same branch
 * structure and must be kept in step; they answer whether a fallback exists, what its value is and
 * which store holds it. The linked style is tracked through the property with id 134217729: init
 * registers this model as that property's listener, and visit caches the property while it has a
 * value. Other hooks compute values from the element itself, such as subtype id, category, depth,
 * base style and allowed child types.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.ValueStore;

/**
* The property model of an element. Values it does not hold itself
* are taken from the linked style or from the element's container.
*/
public class ElementModel extends PropertyNode {
    /**
     * Static property tables handed to the superclass by the public constructor and shared by
     * every model built that way: text, text flow, paragraph, table cell and control properties.
     */
    private static final Property[][] attrDefTables = {
        ElementProperties.textProperties, ElementProperties.textFlowProperties, ElementProperties.paragraphProperties,
        ElementProperties.tableCellProperties, ElementProperties.controlProperties
    };
    private static final Option[][] valueTables = {
        ElementProperties.textGroups, ElementProperties.textFlowGroups, ElementProperties.paragraphGroups,
        ElementProperties.tableCellGroups
    };

    /**
     * The element this model describes; its subtype, category, depth, child types, container and
     * template context are all read through this reference.
     */
    protected ElementBase element;
    /**
     * Holds the linked-style property, not the style itself; getLinkedModel reads its value on
     * each call. Its null initializer runs after the superclass constructor returns, so anything
     * assigned to it from inside that constructor is reset.
     */
    private StyleAttribute linkedModel = null;

    public ElementModel(ElementBase element) {
        super(attrDefTables, valueTables);

        this.element = element;
    }

    /**
     * Lets subclasses supply their own property and option tables in place of the static ones.
     */
    protected ElementModel(ElementBase element,
                           Property[][]    attrDefTables,
                           Option[][]      valueTables) {
        super(attrDefTables, valueTables);

        this.element = element;
    }

    /**
     * Copies property state from model but binds the copy to element; withTemplate builds models
     * this way.
     */
    protected ElementModel(ElementBase element, ElementModel model) {
        super(model);

        this.element = element;
    }

    /**
     * owner must be an ElementBase, else ClassCastException; this model is the source of the copy.
     */
    @Override
    public PropertyNode withTemplate(TemplateOwner owner) {
        return new ElementModel((ElementBase)owner, this);
    }

    @Override
    protected void init() {
        xyz.sellevia.util.property.Property prop;

        // If the model has no entry 134217729, no listener is set, and linkedModel changes only
        // when visit sees a property with those flags.
        if ((prop = getEntryById(134217729)) != null) {
            prop.setListener(this);
        }

        super.init();
    }

    @Override
    public void visit(xyz.sellevia.util.property.Property prop) {
        // Matches on flags equal to 134217729, the number init uses as the entry id; a property
        // with no value clears the cached link, so getLinkedModel then returns null.
        if (prop.getFlags() == 134217729) {
            linkedModel = prop.hasValue() ?
                          (StyleAttribute)prop  : null;
        }

        super.visit(prop);
    }

    /**
     * Casts the linked property's value to Style; returns null when no linked property has been
     * seen or the last one seen had no value.
     */
    final Style getLinkedModel() {
        if (linkedModel != null) {
            return (Style)linkedModel.getValue();
        }

        return null;
    }

    @Override
    protected final TemplateNode getTemplate() {
        return element;
    }

    /**
    * Checks whether the linked style or the container supplies a value
    * for this property.
    */
    @Override
    public boolean hasParentValue(int propertyId) {
        // Groups 0x03000000 and 0x04000000 have a parent value only for subtype 15, with 67108867
        // always counting as inherited; for subtype 15, other ids in those groups go to the
        // superclass.
        switch (propertyId & 0x7f000000) {
            case 50331648:
                if (element.getSubtypeId() != 15) {
                    return false;
                }
                break;
            case 67108864:
                if (element.getSubtypeId() != 15) {
                    return false;
                }
                if (propertyId == 67108867) {
                    return true;
                }
                break;
            // Every branch for group 0x08 returns inside this case, so the superclass is never
            // asked about these ids.
            case 134217728:
                {
                    Style parent = getLinkedModel();

                    // fall back to the container
                    switch (propertyId & 0x7ff00000) {
                        // Blocks 0x082 and 0x083 both map to container block 0x071 and keep the
                        // low 20 bits: 136314885 (0x08200005) and 137363461 (0x08300005) both ask
                        // the container about 118489093 (0x07100005). These container branches
                        // need element.container to be non-null.
                        case 136314880:
                        case 137363456:
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return true;
                            }
                            return element.container.hasEntry(propertyId & 0x800fffff | 0x7100000);
                        // Block 0x084 maps to container block 0x072 in the same way.
                        case 138412032:
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return true;
                            }
                            return element.container.hasEntry(propertyId & 0x800fffff | 0x7200000);
                        case 139460608:
                            // This applies to ids in the 0x08500xxx block with any of bits 8 to 11
                            // set. Such an id counts as inherited when the id with those bits
                            // cleared is set locally. For example, 139460865 follows 139460609.
                            if ((propertyId & 0x7ffff000) == 139460608 && (propertyId & 0xf00) != 0
                                && isSetLocally(propertyId & ~0xf00)) {
                                return true;
                            }
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return true;
                            }
                            // Block 0x085 maps to container block 0x073, so 139460865 (0x08500101)
                            // asks the container about 120586497 (0x07300101).
                            return element.container.hasEntry(propertyId & 0x800fffff | 0x7300000);
                        // Other group 0x08 ids consult only the style; unlike getParentAt, this
                        // default never reaches the superclass.
                        default:
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return true;
                            }
                            return false;
                    }
                }
            default:
                break;
        }

        return super.hasParentValue(propertyId);
    }

    @Override
    public Object getParentValue(int propertyId) {
        switch (propertyId & 0x7f000000) {
            case 50331648:
                if (element.getSubtypeId() != 15) {
                    return null;
                }
                break;
            case 67108864:
                if (element.getSubtypeId() != 15) {
                    return null;
                }
                // 67108867 takes its value from this model's own entry 136318977.
                if (propertyId == 67108867) {
                    return getPropertyValue(136318977);
                }
                break;
            // Mirrors hasParentValue case by case; a branch changed there must change here and in
            // getParentAt too.
            case 134217728:
                {
                    Style parent = getLinkedModel();

                    // fall back to the container
                    switch (propertyId & 0x7ff00000) {
                        case 136314880:
                        case 137363456:
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return parent.getPropertyValue(propertyId);
                            }
                            return element.container.getPropertyValue(propertyId & 0x800fffff | 0x7100000);
                        case 138412032:
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return parent.getPropertyValue(propertyId);
                            }
                            return element.container.getPropertyValue(propertyId & 0x800fffff | 0x7200000);
                        case 139460608:
                            // An id with nonzero bits 8 to 11 whose base id is set locally returns
                            // the base id's own value, for example 139460865 returns the value of
                            // 139460609.
                            if ((propertyId & 0x7ffff000) == 139460608 && (propertyId & 0xf00) != 0) {
                                int baseId = propertyId & ~0xf00;
                                if (isSetLocally(baseId)) {
                                    return getPropertyValue(baseId);
                                }
                            }
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return parent.getPropertyValue(propertyId);
                            }
                            return element.container.getPropertyValue(propertyId & 0x800fffff | 0x7300000);
                        default:
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return parent.getPropertyValue(propertyId);
                            }
                            return null;
                    }
                }
            default:
                break;
        }

        return super.getParentValue(propertyId);
    }

    /**
     * Returns the store that supplies the value: the style, this model itself when a base id is
     * set locally, or the container child for the remapped id. Only group 0x08 ids are handled
     * here; all others, and ids reaching the inner default branch without a style entry, go to the
     * superclass.
     */
    @Override
    protected ValueStore getParentAt(int propertyId) {
        switch (propertyId & 0x7f000000) {
            case 134217728:
                {
                    Style parent = getLinkedModel();

                    // fall back to the container
                    switch (propertyId & 0x7ff00000) {
                        case 136314880:
                        case 137363456:
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return parent;
                            }
                            return element.container.getChild(propertyId & 0x800fffff | 0x7100000);
                        case 138412032:
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return parent;
                            }
                            return element.container.getChild(propertyId & 0x800fffff | 0x7200000);
                        case 139460608:
                            if ((propertyId & 0x7ffff000) == 139460608 && (propertyId & 0xf00) != 0
                                && isSetLocally(propertyId & ~0xf00)) {
                                return this;
                            }
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return parent;
                            }
                            return element.container.getChild(propertyId & 0x800fffff | 0x7300000);
                        default:
                            if (parent != null && parent.hasEntry(propertyId)) {
                                return parent;
                            }
                            return super.getParentAt(propertyId);
                    }
                }
            default:
                break;
        }

        return super.getParentAt(propertyId);
    }

    @Override
    public boolean isSpecified(int id) {
        // In the 0x08 group an id is specified when it is set locally or the linked style has an
        // entry for it.
        if ((id & 0x7f000000) == 134217728) {
            Style parent = getLinkedModel();

            if ((id & 0x7ff00000) != 139460608) {
                if (!isSetLocally(id) && (parent == null || !parent.hasEntry(id))) {
                    return false;
                }
                return true;
            }

            boolean fontSetLocally;

            // The four ids in the 0x085 block are also specified whenever 139460609 is set locally. Each
            // one also checks its own id plus 1. The other ids in that block are left to the
            // superclass.
            fontSetLocally = isSetLocally(139460609);
            // Example: with 139460609 not set locally, 139461376 is specified when 139461377 is
            // set locally or present in the style, even though 139461376 itself is never tested.
            switch (id) {
                case 139460864:
                    if (!fontSetLocally && !isSetLocally(139460865) && (parent == null || !parent.hasEntry(139460865))) {
                        return false;
                    }
                    return true;
                case 139461120:
                    if (!fontSetLocally && !isSetLocally(139461121) && (parent == null || !parent.hasEntry(139461121))) {
                        return false;
                    }
                    return true;
                case 139461376:
                    if (!fontSetLocally && !isSetLocally(139461377) && (parent == null || !parent.hasEntry(139461377))) {
                        return false;
                    }
                    return true;
                case 139461632:
                    if (!fontSetLocally && !isSetLocally(139461633) && (parent == null || !parent.hasEntry(139461633))) {
                        return false;
                    }
                    return true;
                default:
                    break;
            }
        }

        // Ids outside group 0x08, and 0x085 ids other than the four above, are decided by the
        // superclass.
        return super.isSpecified(id);
    }

    /**
     * Groups 0x70000000 and 0x75000000 both give the subtype id, 0x71000000 the category and
     * 0x72000000 the depth, each passed through MathUtil.wrap; any other id gives null.
     */
    @Override
    public final Object getCustomValue(int id) {
        switch (id & 0x7f000000) {
            case 1879048192:
            case 1962934272:
                return MathUtil.wrap(element.getSubtypeId());
            case 1895825408:
                return MathUtil.wrap(element.getCategory());
            case 1912602624:
                return MathUtil.wrap(element.getDepth());
            default:
                return null;
        }
    }

    /**
     * Properties whose flags equal 50331648 (0x03000000) take the base style of the element's
     * template context; all others use the superclass.
     */
    @Override
    public final Object getValueOf(Property property) {
        if (property.getFlags() == 50331648) {
            return element.getTemplateContext().getBaseStyle();
        }

        return super.getValueOf(property);
    }

    /**
    * @return the values available for the given property
    */
    public int[] getExtraIds(Property property) {
        // Flags 1912602624 (0x72000000), the same group getCustomValue answers with the depth,
        // list the child types for the element's current subtype.
        if (property.getFlags() == 1912602624) {
            return element.getChildTypes(element.getSubtypeId());
        }

        // Calls super.getIndexes, not getIndexes, because getIndexes below delegates back here and
        // the call would recurse without end.
        return super.getIndexes(property);
    }

    /**
     * Casts to this package's Property; any other Property subclass throws ClassCastException.
     */
    @Override
    public int[] getIndexes(xyz.sellevia.util.property.Property property) {
        return getExtraIds((Property)property);
    }

    /**
     * Computed values come from getValueOf, so the 0x03000000 base-style case applies here as
     * well.
     */
    @Override
    public final Object computeValue(xyz.sellevia.util.property.Property property) {
        return getValueOf((Property)property);
    }
}
