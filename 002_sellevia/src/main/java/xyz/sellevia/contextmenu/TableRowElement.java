/*
 * Property panel for a table row. getPropertyValue returns a mirrored base row's own value for
 * 0xf00 variants, then an entry of the style held in row 117440513, and otherwise asks the parent
 * context of the ElementContext given at construction. Without an ElementContext that last step
 * returns null. Edits to the style row or to a base code of the mirrored group refresh the view,
 * and the "styles" event swaps the style row through toggleRow.
 */
package xyz.sellevia.contextmenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.ElementContext;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.Style;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

public final
class TableRowElement extends StyledElementPanel
                      implements ValueProvider {

    /**
     * Row context whose parent context answers every code not found locally; null with the
     * two-argument constructor.
     */
    private ElementContext rowData;

    public TableRowElement(
        TemplateFrame context, PropertyNode root
    ) {
        this(context, root, null);
    }

    public TableRowElement(
        TemplateFrame context, PropertyNode root, ElementContext o
    ) {
        super(context);
        rowData = o;
        initView(root, this, new int[]{117440512}, null);
        getContentView()
             .setColumnWidths(new int[]{270, 330, 60});
        setGroup("Table Row");
    }

    @Override
    public final String getTabName() {
        return "03101543";
    }

    @Override
    protected final JPopupMenu buildMenu() {
        if (content.getRowAt(117440513) == null) {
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
                    Style.styleClass, MathUtil.toInteger(3));
        menuItem.addActionListener(this);
        menuItem.setEnabled(hasValues());

        return popupMenu;
    }

    @Override
    public final Object getPropertyValue(int propertyCode) {
        // codes with the 0xf00 bits set mirror the item of the base code
        if (((propertyCode & 0x7ff00000) == 120586240)
                && ((propertyCode & 0xf00) != 0)) {

            // Example: 0x7300401 clears the 0xf00 bits and reads row 0x7300001.
            int    realCode = propertyCode & (~0xf00);

            PropertyItem item;
            item = content.getRowAt(realCode);
            // A base row showing its default does not answer; the lookup moves on to the style.
            if (!item.isDefaultShown()) {
                return item.getValue();
            }
        }

        PropertyItem absAttrs;
        Style style = null;

        // The style row itself skips the style lookup and goes straight to the parent context.
        if (propertyCode != 117440513) {
            if (((absAttrs = content.getRowAt(117440513))
                    != null) && !absAttrs.isDefaultShown()) {
                style = (Style) absAttrs.getValue();
                if ((style != null)
                        && (style.hasEntry(propertyCode))) {

                    return style.getPropertyValue(propertyCode);
                }
            }
        }

        // Everything else comes from getParentContext of the row context.
        return (rowData != null)
                    ? rowData.getParentContext().getPropertyValue(propertyCode)
                    : null;
    }

    @Override
    public final void onPropertyEdited(PropertyEvent event) {
        super.onPropertyEdited(event);
        int propertyCode = event.getPropertyId();

        switch (propertyCode) {
            case 117440513 :
                content.refresh();
                return;
        }

        // Base codes of the mirrored group refresh the view, since getPropertyValue derives their
        // 0xf00 variants from them.
        if (((propertyCode & 0x7ff00000) == 120586240)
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
                        content.getRowAt(117440513));

            content.refresh();
        }
    }

} // TableRowElement
