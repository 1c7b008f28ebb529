/*
 * A property model for elements such as ShapeNode that extends ElementModel with fixed property
 * and option tables and supplies inherited values for several id groups. init caches the width and
 * height option entries that ShapeNode reads directly, adjusts their options and gives height a
 * default of 2. It also registers this model as listener of property 100663297, so that visit
 * keeps defaultValue in step with it. hasParentValue, getParentValue and getParentAt share one
 * routing: ids in group 117440512 are remapped into the matching 0x61, 0x62, 0x63 or 0x65
 * sub-groups, group 150994944 never inherits, and the width group inherits the element's first
 * category id.
 */
package xyz.sellevia.element;

import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.ValueStore;

final class StateGroup extends ElementModel {

    /**
     * Tables handed to ElementModel at construction: seven property tables here and six option
     * tables in TABLE_ROW.
     */
    private static final Property[][] FLOW_ROW = {
        ElementProperties.tableProperties, ElementProperties.tableRowProperties,
        ElementProperties.tableCellProperties, ElementProperties.listProperties,
        ElementProperties.textProperties, ElementProperties.paragraphProperties,
        ElementProperties.controlProperties
    };

    private static final Option[][] TABLE_ROW = {
        ElementProperties.tableGroups, ElementProperties.tableRowGroups,
        ElementProperties.tableCellGroups, ElementProperties.listGroups,
        ElementProperties.textGroups, ElementProperties.paragraphGroups
    };
    
    /**
     * Set by init and read directly by ShapeNode's width and height logic.
     */
    xyz.sellevia.util.property.Property widthOption;
    xyz.sellevia.util.property.Property heightOption;
    
    public StateGroup(ElementBase body) {
        super(body, FLOW_ROW, TABLE_ROW);
    }
    
    private StateGroup(ElementBase body, StateGroup other) {
        super(body, other);
    }
    
    @Override
    public final PropertyNode withTemplate(TemplateOwner template) {
        return new StateGroup((ElementBase)template, this);
    }
    
    @Override
    protected final void init() {
        widthOption = getEntryById(1962934272);
        widthOption.setOption(528, false);
        
        heightOption = (Property)getEntryById(1912602624);
        heightOption.setOption(528, false);
        heightOption.setOption(32, true);
        heightOption.setDefaultValue(MathUtil.box(2));
        
        // listen to this property so visit() can keep defaultValue current
        xyz.sellevia.util.property.Property n = getEntryById(100663297);
        // When the entry is absent no listener is registered, and visit is not driven by this
        // entry.
        if (n != null) n.setListener(this);
        
        // The base init runs only after the cached fields and the listener are in place.
        super.init();
    }
    
    @Override
    public final void visit(xyz.sellevia.util.property.Property n) {
        // defaultValue refers to the entry only while it holds a value, and clearing the entry
        // resets defaultValue to null.
        if (n.getFlags() == 100663297) defaultValue = (StyleAttribute)(n.hasValue() ? n : null);
        super.visit(n);
    }
    
    // column-type ids are mapped onto the matching 0x6x00000 ids
    
    @Override
    public final boolean hasParentValue(int id) {
        switch (id & 0x7f000000) {
        case 100663296:
            // Id 100663300 inherits only for subtype 15, where getParentValue reads property
            // 136318977; other ids in this group inherit when a default is set.
            if (id == 100663300) {
                if (element.getSubtypeId() == 15) return true;
                return false;
            }
            else {
                return isDefaultSet(id);
            }
        case 117440512:
            switch (id & 0x7ff00000) {
            // Example: id 0x7100005 masks to 0x7100000 (118489088), and id & 0x800fffff keeps the
            // sign bit and low 20 bits (0x5), so the check becomes hasEntry(0x6100005).
            case 118489088:
                return hasEntry(id & 0x800fffff | 0x6100000);
                
            case 119537664:
                return hasEntry(id & 0x800fffff | 0x6200000);
                
            case 120586240:
                return hasEntry(id & 0x800fffff | 0x6300000);
                
            case 121634816:
                return hasEntry(id & 0x800fffff | 0x6500000);
                
            default:
                return false;
            }
        case 150994944:
            return false;
        // This case matches the whole 0x75000000 group, which includes the width id 1962934272,
        // and every id in it reports a parent value.
        case 1962934272:
            return true;
        }
        return super.hasParentValue(id);
    }
    
    @Override
    public final Object getParentValue(int id) {
        switch (id & 0x7f000000) {
        case 100663296:
            if (id == 100663300 && element.getSubtypeId() == 15) {
                return getPropertyValue(136318977);
            }
            return getDefaultValue(id);
        case 117440512:
            switch (id & 0x7ff00000) {
            case 118489088:
                return getPropertyValue(id & 0x800fffff | 0x6100000);
                
            case 119537664:
                return getPropertyValue(id & 0x800fffff | 0x6200000);
                
            case 120586240:
                return getPropertyValue(id & 0x800fffff | 0x6300000);
                
            case 121634816:
                return getPropertyValue(id & 0x800fffff | 0x6500000);
                
            default:
                return null;
            }
        case 150994944:
            return null;
        case 1962934272:
            // The inherited width is the element's first id, matching the fallback in
            // ShapeNode.getSubtypeId().
            return MathUtil.box(element.getCategorySubtypeIds()[0]);
        }
        return super.getParentValue(id);
    }

    @Override
    protected final ValueStore getParentAt(int id) {
        switch (id & 0x7f000000) {
        case 100663296:
            if (id == 100663300 && element.getSubtypeId() == 15) {
                // The model itself is returned because the value comes from its own property
                // 136318977.
                return this;
            }
            return resolveDefault(id);
            
        case 117440512:
            switch (id & 0x7ff00000) {
            case 118489088:
                return getChild(id & 0x800fffff | 0x6100000);
                
            case 119537664:
                return getChild(id & 0x800fffff | 0x6200000);
                
            case 120586240:
                return getChild(id & 0x800fffff | 0x6300000);
                
            case 121634816:
                return getChild(id & 0x800fffff | 0x6500000);
                
            default:
                return null;
            }
            
        case 150994944:
            return null;
        }
        return super.getParentAt(id);
    }

    @Override
    public final boolean isSpecified(int id) {
        switch (id & 0x7f000000) {
        case 117440512:
            // Ids in the 0x7000000 group are never specified at this level.
            return false;
        }
        return super.isSpecified(id);
    }
    
    @Override
    public final int[] getExtraIds(Property n) {
        // getFlags() is compared as an id here, as in visit. The width entry's extra ids are the
        // element's category subtype ids, the same list that ShapeNode.onAttached checks stored
        // widths against.
        switch (n.getFlags()) {
        case 1962934272:
            return element.getCategorySubtypeIds();
        }
        return super.getExtraIds(n);
    }

    @Override
    public final int[] getIndexes(xyz.sellevia.util.property.Property n) {
        // The cast requires every xyz.sellevia.util.property.Property passed here to be a Property.
        return getExtraIds((Property)n);
    }
}
