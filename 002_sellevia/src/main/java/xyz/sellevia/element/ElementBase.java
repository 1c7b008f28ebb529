/*
 * Serves as the base for elements placed in a flexible container. Each instance keeps its
 * properties in body, a model made by createModel, and reads size, multiplicity and message
 * effects from fixed property ids in it. Placement is set through setParentSection, which stores
 * the section's parent context as container; index, getCategory, getParentSection and the
 * container branches of resolveFallbackId all go through that field. Kind lookups chain:
 * getCategory gives the container depth (8 with no container), getSubtypeIds maps it through
 * columnTypes, getSubtypeId takes the first entry and getDepth feeds that into getChildTypes.
 * resolveFallbackId picks among alternative property ids by checking this element, then its linked
 * style from getParentModel, then the container.
 */
package xyz.sellevia.element;

import xyz.sellevia.dsm.Element2;

/**
 * Subclasses supply getType and copy; the default createModel returns an ElementModel, and
 * getParentModel and resolveFallbackId depend on body being one.
 */
public abstract class ElementBase extends TemplateElement {
    /**
     * Null until setParentSection runs; index, getParentSection and the container branches of
     * resolveFallbackId dereference it and throw NullPointerException while it is null, whereas
     * getCategory checks for null.
     */
    protected FlexContainer container = null;

    public ElementBase() {
        super();
        // createModel is called from the constructor, so an override runs before the subclass's
        // own field initializers and must not rely on them.
        body = createModel();
    }

    /**
     * Does not call createModel; body is left as super(source) sets it.
     */
    protected ElementBase(ElementBase source) {
        super(source);
    }

    /**
     * Finds the position with indexOf on the container's element list each time; nothing is
     * cached.
     */
    public final int index() {
        return container.getElements().indexOf(this);
    }

    /**
     * Width and height live in body under ids 303038465 and 303038466, the same two ids that
     * resetFlags clears.
     */
    public final float getWidth() {
        return body.getFloat(303038465);
    }

    public final void setWidth(float width) {
        body.setFloatValue(303038465, width);
    }

    public final float getHeight() {
        return body.getFloat(303038466);
    }

    public final void setHeight(float height) {
        body.setFloatValue(303038466, height);
    }

    /**
     * Clears the local width and height entries and reports whether either held a value; with only
     * a width set it clears that one and returns true, and a second call returns false. Both
     * entries must exist in body, because the result of getEntryById is used without a null check.
     */
    public boolean resetFlags() {
        boolean changed;

        changed = false;

        Property n;

        n = (Property)body.getEntryById(303038465);
        if (n.hasValue()) {
            n.clearValue();
            changed = true;
        }

        n = (Property)body.getEntryById(303038466);
        if (n.hasValue()) {
            n.clearValue();
            changed = true;
        }

        return changed;
    }

    @Override
    public abstract int getType();

    @Override
    public abstract TemplateElement copy();

    /**
     * The section's parent context must be a FlexContainer, otherwise the cast throws
     * ClassCastException; setParentContext receives the same container, so both links stay in
     * step.
     */
    @Override
    public final void setParentSection(Section section) {
        container = (FlexContainer)section.getParentContext();
        setParentContext(container);
    }

    @Override
    public final Section getParentSection() {
        return container.getControls();
    }

    /**
     * Without a container the category is 8, which columnTypes maps to textTypes.
     */
    @Override
    public final int getCategory() {
        if (container != null) {
            return container.getDepth();
        }
        return 8;
    }

    // allowed element kinds, indexed by category
    static final int[][] columnTypes = {
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.textTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.textTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.tableCellTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes,
        ElementTypes.noneTypes
    };

    /**
     * category indexes columnTypes, which has 22 rows (0 to 21); only rows 3 and 8 give textTypes
     * and row 13 gives tableCellTypes, the rest noneTypes. A category outside 0 to 21 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public int[] getSubtypeIds(int category) {
        return columnTypes[category];
    }

    /**
     * Takes the first id of the list for the current category, so the order of ids in each
     * ElementTypes array decides the subtype.
     */
    @Override
    public int getSubtypeId() {
        return getSubtypeIds(getCategory())[0];
    }

    /**
     * Only category 15 gets textParTypes; every other value, including out-of-range ones, gets
     * textTypes.
     */
    public int[] getChildTypes(int category) {
        if (category == 15) {
            return ElementTypes.textParTypes;
        }

        return ElementTypes.textTypes;
    }

    /**
     * Passes the subtype id, not the category, to getChildTypes, so the result is textParTypes[0]
     * only when getSubtypeId returns 15 and textTypes[0] otherwise.
     */
    @Override
    public int getDepth() {
        return getChildTypes(getSubtypeId())[0];
    }

    protected PropertyNode createModel() {
        return new ElementModel(this);
    }

    @Override
    public boolean acceptsElementType(Element2 element) {
        return true;
    }

    /**
     * super.dispatchMessage runs first; command 8 then adds a step when entry 304087041 holds a
     * value, read as a Boolean. For type 15 a false value sets 222298115 to TRUE; for any other
     * type a true value sets 39845889 to 1; the two remaining combinations change nothing.
     */
    @Override
    public void dispatchMessage(int command, Object args[]) {
        super.dispatchMessage(command, args);

        Property n;
        if (command == 8 && (n = (Property)body.getEntryById(304087041)).hasValue()) {
            boolean breakBefore = (Boolean)n.getValue();
            if (getType() == 15) {
                if (!breakBefore) {
                    body.setValueAt(222298115, Boolean.TRUE);
                    return;
                }
            }
            else if (breakBefore) {
                body.setIntValue(39845889, 1);
            }
        }
    }

    //indicates whether this item can be optional
    public boolean isOptional() {return false;}

    /**
     * Requires body to be an ElementModel; returns null when that model has no linked style
     * property holding a value.
     */
    public final Style getParentModel() {
        return ((ElementModel)body).getLinkedModel();
    }

    /**
     * Any value of 140509185 that is not positive counts as 1, so 3 gives 3 while 0 or -2 gives 1.
     */
    public final int getMultiplicity() {
        int value;

        value = body.getInt(140509185);
        if (value > 0) {
            return value;
        }
        return 1;
    }

    // Picks which of several alternative properties supplies the value,
    // looking at this element, its linked style and then its container.
    public final int resolveFallbackId(int fallbackId) {
        // Lookup order: this element's own locally set ids first, then the linked style's, and for the
        // last two cases the container's specified state. In each group the combined id is checked
        // before the specific id, then 139460609. The id returned is always the locally set id minus 1,
        // for example a set 139462145 gives 139462144. If none is set locally and there is no style,
        // 139460864 resolves to 139462144.
        switch (fallbackId) {
            // The element's own setting always wins over the style's: if this element sets
            // 139460609 locally and its style sets 139462145, the result is 139460608.
            case 139460864:
                if (isSetLocally(139462145)) {
                    return 139462144;
                }
                if (isSetLocally(139460865)) {
                    return 139460864;
                }
                if (isSetLocally(139460609)) {
                    return 139460608;
                }
                {
                    Style style;

                    if ((style = getParentModel()) != null) {
                        if (style.isSetLocally(139462145)) {
                            return 139462144;
                        }
                        if (style.isSetLocally(139460865)) {
                            return 139460864;
                        }
                        if (style.isSetLocally(139460609)) {
                            return 139460608;
                        }
                    }
                }
                // Also reached when a style exists but sets none of the three ids.
                return 139462144;
            case 139461120:
                if (isSetLocally(139462145)) {
                    return 139462144;
                }
                if (isSetLocally(139461121)) {
                    return 139461120;
                }
                if (isSetLocally(139460609)) {
                    return 139460608;
                }
                {
                    Style style;

                    if ((style = getParentModel()) != null) {
                        if (style.isSetLocally(139462145)) {
                            return 139462144;
                        }
                        if (style.isSetLocally(139461121)) {
                            return 139461120;
                        }
                        if (style.isSetLocally(139460609)) {
                            return 139460608;
                        }
                    }
                }
                return 139462144;
            // This case and 139461632 check 139461889 first, where the two cases above check
            // 139462145.
            case 139461376:
                if (isSetLocally(139461889)) {
                    return 139461888;
                }
                if (isSetLocally(139461377)) {
                    return 139461376;
                }
                if (isSetLocally(139460609)) {
                    return 139460608;
                }
                {
                    Style style;

                    if ((style = getParentModel()) != null) {
                        if (style.isSetLocally(139461889)) {
                            return 139461888;
                        }
                        if (style.isSetLocally(139461377)) {
                            return 139461376;
                        }
                        if (style.isSetLocally(139460609)) {
                            return 139460608;
                        }
                    }
                }

                // Reached only when neither the element nor its style sets any of these ids locally,
                // and needs a non-null container.
                if (container.isSpecified(120587520)) {
                    return 139461888;
                }
                // Example: nothing set on the element or style, and the container specifies
                // 120587008 but not 120587520, so the result is 139461376; if it specifies both,
                // 120587520 is tested first and gives 139461888.
                if (container.isSpecified(120587008)) {
                    return 139461376;
                }
                return 139461888;

            case 139461632:
                if (isSetLocally(139461889)) {
                    return 139461888;
                }
                if (isSetLocally(139461633)) {
                    return 139461632;
                }
                if (isSetLocally(139460609)) {
                    return 139460608;
                }
                {
                    Style style;

                    if ((style = getParentModel()) != null) {
                        if (style.isSetLocally(139461889)) {
                            return 139461888;
                        }
                        if (style.isSetLocally(139461633)) {
                            return 139461632;
                        }
                        if (style.isSetLocally(139460609)) {
                            return 139460608;
                        }
                    }
                }

                // Same container test as in the case above, with 120587264 selecting 139461632.
                if (container.isSpecified(120587520)) {
                    return 139461888;
                }
                if (container.isSpecified(120587264)) {
                    return 139461632;
                }
                return 139461888;

        }

        // Any id other than the four handled is returned unchanged, for example 140509185 stays
        // 140509185.
        return fallbackId;
    }
}
