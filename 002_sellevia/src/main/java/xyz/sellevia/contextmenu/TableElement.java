/*
 * Property panel for a table. getPropertyValue resolves codes through local aliases, the style
 * held in row 100663297, the fallback provider and last the default of the row's Property. Two
 * pairs of codes and the 0xf00 variants read their value from a base row, and one boolean is
 * computed from other rows when the style does not set it locally. Edits to the style row, the two
 * base rows and base codes of the mirrored group refresh the whole view, and the "styles" event
 * swaps the style row through toggleRow.
 */
package xyz.sellevia.contextmenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.Property;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.Style;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

public final
class TableElement extends StyledElementPanel
                   implements ValueProvider {

    /**
     * Null with the two-argument constructor, so lookups skip straight to style and defaults.
     */
    private ValueProvider fallback = null;

    public TableElement(
        TemplateFrame context, PropertyNode root
    ) {
        this(context, root, null);
    }

    public TableElement(
        TemplateFrame context, PropertyNode root, ValueProvider delegate
    ) {
        super(context);
        fallback = delegate;
        initView(root, this, new int[]{100663296}, null);
        content.setColumnWidths(
                    new int[]{260, 330, 60});
        setGroup("Table");
    }

    @Override
    public final String getTabName() {
        return "03101535";
    }

    @Override
    protected final JPopupMenu buildMenu() {
        if (content.getRowAt(100663297) == null) {
            return super.buildMenu();
        }

        JPopupMenu popupMenu;
        JMenuItem  menuItem;
    
        popupMenu = new JPopupMenu();

        addEditItems(popupMenu);
        popupMenu.addSeparator();

        addValueItems(popupMenu);
        addStyleItems(popupMenu);
        popupMenu.addSeparator();

        menuItem = new JMenuItem("Styles...");
        popupMenu.add(menuItem);
        menuItem.setActionCommand("Styles...");
        menuItem.addActionListener(this);

        menuItem = new JMenuItem("Copy to New Style...");
        popupMenu.add(menuItem);
        menuItem.setActionCommand("Copy to New Style...");
        menuItem.putClientProperty(
                    Style.styleClass, MathUtil.toInteger(2));
        menuItem.addActionListener(this);
        menuItem.setEnabled(hasValues());

        return popupMenu;
    }

    @Override
    public final Object getPropertyValue(int propertyCode) {
        PropertyItem absAttrs = content.getRowAt(100663297);
        Style style = null;

        // The style is used only while its row holds its own value rather than showing the
        // default.
        if ((absAttrs != null)
                && !absAttrs.isDefaultShown()) {
            style = (Style) absAttrs.getValue();
        }

        int realCode = 0;

        // Example: 101720067 reads row 101720065, but a style entry for 101720067 itself is used
        // when that row shows its default.
        switch (propertyCode) {
            case 101720066 :
            case 101720067 :
                realCode = 101720065;
                break;
            case 101724161 :
                if ((style != null) && style.hasEntry(propertyCode)) {
                    return style.getPropertyValue(propertyCode);
                }
                // The default therefore depends on the measure unit currently set in the app.
                MeasureUnit units = app.getMeasureUnit();
                // Without a style value, 2.0 is passed through the measure unit's fromPoints and
                // toValue.
                return MathUtil.toValue(units.fromPoints(2.0F));
            case 101724162 :
            case 101724163 :
                realCode = 101724161;
                break;
            case 103813122 :
                // Uses isSetLocally, unlike the other codes, which use hasEntry.
                if ((style != null) && style.isSetLocally(propertyCode)) {
                    return style.getPropertyValue(propertyCode);
                }
                // TRUE only when the boolean at 103813121 is set and both floats at 101720066 and
                // 101720067 are exactly 0.0; e.g. 0.5 in either gives FALSE.
                return (content.getBoolean(103813121)
                          && (content.getFloat(101720066) == 0.0F)
                          && (content.getFloat(101720067) == 0.0F))
                          ? Boolean.TRUE
                          : Boolean.FALSE;
            
            default :
                // codes with the 0xf00 bits set mirror the item of the base code
                if (((propertyCode & 0x7ff00000) == 103809024)
                        && ((propertyCode & 0xf00) != 0)) {
                    realCode = propertyCode & (~0xf00);
                }
                break;
        }

        // realCode stays 0 for codes without an alias, which the lookup further down handles.
        if (realCode != 0) {
            PropertyItem item;
            item = content.getRowAt(realCode);
            // The style is checked with the requested code, not realCode, and only when the base
            // row shows its default; a base row with its own value always wins.
            if (item.isDefaultShown()
                    && (style != null)
                    && (style.hasEntry(propertyCode))) {

                return style.getPropertyValue(propertyCode);
            }
            return item.getValue();
        }

        Object value = null;
        // The style row resolves to null; other codes try the fallback, then the style, then the
        // default of the Property attached to the code's row.
        if (propertyCode != 100663297) {
            if (fallback != null) { 
                value = fallback.getPropertyValue(propertyCode);
            }
            if (value == null) {
                if ((style != null)
                        && (style.hasEntry(propertyCode))) {

                    value = style.getPropertyValue(propertyCode);
                }
                else {
                    Property prop = (Property)
                        content.getRowAt(propertyCode)
                                .getAttribute();
                    value = prop.getDefaultValue();
                }
            }
        }
        return value;
    }

    @Override
    public final void onPropertyEdited(PropertyEvent event) {
        super.onPropertyEdited(event);
        int propertyCode = event.getPropertyId();

        switch (propertyCode) {
            case 100663297 :
                content.refresh();
                return;
            // Aliased codes and the computed boolean read these base rows, so the whole view is
            // refreshed.
            case 101720065 :
            case 101724161 :
                content.refresh();
                return;
        }

        if (((propertyCode & 0x7ff00000) == 103809024)
                && ((propertyCode & 0xf00) == 0)) {
            content.refresh();
        }
    }

    @Override
    protected final void handleEvent(
        String action, Object newValue, Object oldValue
    ) {
        if (action == "styles") {
            // Any cell edit in progress is stopped before toggleRow replaces the style row's
            // value.
            content.stopEditing();

            content.toggleRow(
                        content.getRowAt(100663297));

            content.refresh();
        }
    }

} // TableElement
