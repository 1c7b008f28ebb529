/*
 * Defines element type 16, which hands its content to an AreaGroup cursor: parsing of property
 * 57428681, body writing, template attachment, event handling and message dispatch all reach the
 * cursor after, or instead of, the base behavior. Property lookups go through the StateGroup model
 * built by createModel, whose widthOption and heightOption drive getSubtypeId and getDepth. Those
 * two results decide, for each id group, whether a query goes to the body, is redirected to id
 * 136318977, or goes to the parent. onAttached clears stored width and height options that fail
 * the check against their allowed id lists.
 */
package xyz.sellevia.element;

import java.io.IOException;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.property.ValueStore;

/**
 * Node whose content lives in an AreaGroup cursor. Some property id groups are resolved by the
 * parent or redirected, depending on getSubtypeId() and getDepth().
 */
public class ShapeNode extends ElementBase {
    
    /**
     * The copy constructor gives each copy its own cursor through duplicate(this) instead of
     * sharing the source's cursor.
     */
    private AreaGroup cursor;
    
    public ShapeNode(ElementFactory factory) {
        cursor = factory.createAreaGroup(this);
    }
    
    private ShapeNode(ShapeNode source) {
        super(source);
        cursor = source.cursor.duplicate(this);
    }
    
    public final AreaGroup getCursor() {
        return cursor;
    }
    
    /**
     * Complete only when the cursor size is exactly one; an empty cursor or one with several
     * entries counts as incomplete.
     */
    public final boolean isComplete() {
        if (cursor.size() == 1) return true;
        return false;
    }
    
    @Override
    public final boolean resetFlags() {
        // Returns true only when a stored value was actually cleared; the cast assumes entry
        // 303038466 is a Property.
        Property n = (Property)body.getEntryById(303038466);
        if (n.hasValue()) {
            n.clearValue();
            return true;
        }
        return false;
    }
    
    @Override
    public final int getType() { return 16; }
    
    @Override
    public final TemplateElement copy() { return new ShapeNode(this); }
    
    @Override
    public final boolean acceptsElementType(Element2 element) {
        return cursor.allowsContext(element);
    }
    
    @Override
    public final boolean hasEffectiveElementType() {
        return cursor.hasFrame();
    }
    
    @Override
    public final int[] getSubtypeIds(int kind) {
        // Kind 13 has a fixed list, and every other kind indexes columnTypes, so kind must be a
        // valid index into that array.
        if (kind == 13) return ElementTypes.tableCellFragmentTypes;
        return columnTypes[kind];
    }
    
    @Override
    public final int getSubtypeId() {
        xyz.sellevia.util.property.Property n = ((StateGroup)body).widthOption;
        // An explicit widthOption value wins; otherwise the first id of getCategorySubtypeIds() is used, which
        // must be non-empty.
        if (n.hasValue()) return (Integer)n.getValue();
        return getCategorySubtypeIds()[0];
    }

    @Override
    public final int[] getChildTypes(int kind) {
        // Kinds 14 and 15 have their own child lists; any other kind, unknown ones included, gets
        // the text types.
        switch (kind) {
        case 14:
            return ElementTypes.tableFragmentTypes;
        case 15:
            return ElementTypes.parsListTypes;
        default:
            return ElementTypes.textTypes;
        }
    }
    
    @Override
    public final int getDepth() {
        // Subtype 14 returns 14 unchanged, and any subtype other than 14 or 15 returns 8. For 15
        // the stored height is used, or else the first parsListTypes entry, and a result of 5
        // becomes 6 when property 150994945 is 2. Example: subtype 15 with no height stored, a
        // first list entry of 5 and property 150994945 equal to 2 gives depth 6.
        int kind = getSubtypeId();
        switch (kind) {
        case 14:
            break;
        case 15:
            xyz.sellevia.util.property.Property n = ((StateGroup)body).heightOption;
            if (n.hasValue()) {
                kind = (Integer)n.getValue();
            }
            else {
                kind = getChildTypes(kind)[0];
            }
            if (kind == 5) {
                if (body.getInt(150994945) == 2) kind = 6;
            }
            break;
        default:
            kind = 8;
            break;
        }
        return kind;
    }
    
    @Override
    public final void onAttached() {
        // Width is checked first because the height check below calls getSubtypeId(), which reads
        // widthOption.
        xyz.sellevia.util.property.Property n = ((StateGroup)body).widthOption;
        if (n.hasValue()) {
            int kind = (Integer)n.getValue();
            // A stored width is dropped when MathUtil.compare against getCategorySubtypeIds() is negative.
            if (MathUtil.compare(getCategorySubtypeIds(), kind) < 0) n.clearValue();
        }
        
        n = ((StateGroup)body).heightOption;
        if (n.hasValue()) {
            int kind = (Integer)n.getValue();
            if (MathUtil.compare(getChildTypes(getSubtypeId()), kind) < 0) n.clearValue();
        }
    }
    
    @Override
    public final boolean isOptional() {
        // Only subtype 14 is optional, and it is the same subtype whose column-type groups are
        // answered by the parent.
        if (getSubtypeId() == 14) return true;
        return false;
    }
    
    @Override
    protected final PropertyNode createModel() {
        return new StateGroup(this);
    }
    
    // column-type ids of kind 14 are answered by the parent
    
    @Override
    public final Object getPropertyValue(int id) {
        // The 0x7f000000 mask picks the id group and ignores the sign bit, so 67108867 falls into
        // group 67108864. At depth 4 or 5 with subtype 15, that single id is redirected to
        // 136318977, and every other id in the group reads from the body.
        switch (id & 0x7f000000) {
        case 67108864:
            switch (getDepth()) {
            case 4:
            case 5:
                if (id == 67108867 && getSubtypeId() == 15) {
                    return body.getPropertyValue(136318977);
                }
                else {
                    return body.getPropertyValue(id);
                }
            default:
                return body.getPropertyValue(id);
            }
        case 100663296:
        case 117440512:
            // For other subtypes the ids in these two groups fall through to the body lookup at
            // the end.
            if (getSubtypeId() == 14) return parent.getPropertyValue(id);
            break;
        }
        return body.getPropertyValue(id);
    }
    
    @Override
    public final boolean isSetLocally(int id) {
        switch (id & 0x7f000000) {
        case 100663296:
        case 117440512:
            // In kind 14 these ids are never set locally, because the parent supplies their
            // values.
            if (getSubtypeId() == 14) return false;
            break;
        }
        return body.isSetLocally(id);
    }
    
    @Override
    public final boolean isSpecified(int id) {
        switch (id & 0x7f000000) {
        case 100663296:
        case 117440512:
            if (getSubtypeId() == 14) return parent.isSpecified(id);
            break;
        }
        return body.isSpecified(id);
    }
    
    @Override
    public final boolean hasEntry(int id) {
        switch (id & 0x7f000000) {
        case 67108864:
            switch (getDepth()) {
            case 4:
            case 5:
                // Keep this routing identical to getPropertyValue and getChild so entry checks match the
                // values returned.
                if (id == 67108867 && getSubtypeId() == 15) {
                    return body.hasEntry(136318977);
                }
                else {
                    return body.hasEntry(id);
                }
            default:
                return body.hasEntry(id);
            }
        case 100663296:
        case 117440512:
            if (getSubtypeId() == 14) return parent.hasEntry(id);
            break;
        }
        return body.hasEntry(id);
    }

    @Override
    public final ValueStore getChild(int id) {
        switch (id & 0x7f000000) {
        case 67108864:
            switch (getDepth()) {
            case 4:
            case 5:
                if (id == 67108867 && getSubtypeId() == 15) {
                    return body.getChild(136318977);
                }
                else {
                    return body.getChild(id);
                }
            default:
                return body.getChild(id);
            }
        case 100663296:
        case 117440512:
            // Same routing as getPropertyValue and hasEntry.
            if (getSubtypeId() == 14) return parent.getChild(id);
            break;
        }
        return body.getChild(id);
    }
    
    @Override
    public final void dispatchMessage(int id, Object[] param) {
        // The base dispatch runs first, then the cursor receives the same id and parameters.
        super.dispatchMessage(id, param);
        cursor.dispatchMessage(id, param);
    }
    
    @Override
    public void attachToTemplate() throws TemplateException {
        // The cursor attaches only after the base attachment returns, so an exception from super
        // leaves the cursor unattached.
        super.attachToTemplate();
        cursor.attachToTemplate();
    }
    
    @Override
    protected final boolean handleEvent(TemplateTraversal traversal)
    {
        // The cursor sees the traversal only when the base handler has not already consumed it.
        if (super.handleEvent(traversal)) return true;
        return cursor.handleEvent(traversal);
    }
    
    // content
    
    @Override
    public final boolean readProperty(int n0, TemplateParser parser)
    throws IOException, TemplateException {
        // Property 57428681 carries the cursor's content and is parsed by the cursor itself; every
        // other id goes to the base parser.
        switch (n0) {
        case 57428681:
            cursor.readFrom(parser);
            return true;
        default:
            return super.readProperty(n0, parser);
        }
    }
    
    @Override
    protected final void writeBody(IndentWriter out) {
        // The body output consists only of what the cursor writes.
        cursor.writeTo(out);
    }
}
