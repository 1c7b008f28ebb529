/*
 * Property panel for a table cell. It is built either from a ControlView, whose parent row gives a
 * ParagraphPane and whose element body gives the node, or directly from a PropertyNode.
 * getPropertyValue answers three codes from the pane or the fallback, then reads the style held in
 * row 134217729, and for four code groups passes the code to the fallback after moving it into
 * another group. Edits to certain rows change whether dependent rows are visible or editable, and
 * refresh and refreshState rerun those updates.
 */
package xyz.sellevia.contextmenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.Style;
import xyz.sellevia.ui.ControlView;
import xyz.sellevia.ui.ParagraphPane;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

public final
class TableCellElement extends StyledElementPanel
                       implements ValueProvider {

    /**
     * Set only by the ControlView constructor; while null, the zoom and depth codes answer
     * MathUtil.DEFAULT_VALUE and the tab-stop order is always passed.
     */
    private ParagraphPane tableData = null;
    /**
     * Provider for code 134217731 and for remapped group codes; null with the PropertyNode
     * constructor.
     */
    private ValueProvider fallback = null; 

    public TableCellElement(
        ControlView control, ValueProvider delegate
    ) {
        super(control.getContext());
        tableData = (ParagraphPane) control.getParentRow();
        fallback = delegate;
        // tableData must be assigned before initCell, which reads it to choose the tab-stop order.
        initCell(control.getElement().getBody());
    }

    public TableCellElement(
        TemplateFrame context, PropertyNode root
    ) {
        super(context);
        initCell(root);
    }

    private void initCell(PropertyNode root) {
        // The order {140509184} is passed unless a pane exists whose helper reports a node count
        // other than 1; e.g. a pane with 3 nodes passes null, one with 1 node passes the array.
        int[] tabStopsOrder = (tableData != null)
                && (tableData.getHelper().getNodeCount() != 1)
                        ? null : new int[]{140509184};
        initView(root, this, new int[]{134217728},
                                                            tabStopsOrder);
        setGroup("Table Cell");
        getContentView().setColumnWidths(
                    new int[]{260, 330, 60});
    }

    @Override
    public final String getTabName() {
        return "03101538";
    }    

    @Override
    protected final void refreshState() {
        updateSpan();
        updateVerticalAlign();
        updateWrap();
    }

    @Override
    protected final JPopupMenu buildMenu() {
        // Row 134217729 holds the style; without it the base class menu is returned.
        if (content.getRowAt(134217729) == null) {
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
            Style.styleClass, MathUtil.toInteger(4));
        menuItem.addActionListener(this);
        menuItem.setEnabled(hasValues());

        return popupMenu;
    }

    @Override
    public final Object getPropertyValue(int propertyCode) {
        switch (propertyCode) {
            // These three codes never consult the style: the code whose row updateSpan shows or
            // hides comes from the fallback, and the other two are read live from the pane.
            case 134217731 :
                if (fallback != null) {
                    return fallback.getPropertyValue(propertyCode);
                }
                return null;
            case 135266305 :
                if (tableData != null) {
                    return MathUtil.toValue(tableData.getZoom());
                }
                return MathUtil.DEFAULT_VALUE;
            case 140509186 :
                if (tableData != null) {
                    return MathUtil.toInteger(tableData.getDepth());
                }
                return MathUtil.DEFAULT_VALUE;
        }

        PropertyItem absAttrs
                     = content.getRowAt(134217729);
        Style style = null;

        if ((absAttrs != null)
                && !absAttrs.isDefaultShown()) {
            style = (Style) absAttrs.getValue();
        }

        PropertyItem  item;

        // Dispatch on the group bits; within each group a style entry wins over the fallback.
        switch (propertyCode & 0x7ff00000) {
            case 136314880 :
            case 137363456 :
                if ((style != null) && style.hasEntry(propertyCode)) {
                    return style.getPropertyValue(propertyCode);
                }
                if (fallback != null) {
                    // Example: 0x8300005 & 0x800fffff keeps 0x5, and OR-ing 0x7100000 gives
                    // 0x7100005; this group and 136314880 both map into the same target group.
                    return fallback.getPropertyValue(
                            (propertyCode & 0x800fffff) | 0x7100000);
                }
                break;

            case 138412032 :
                if ((style != null) && style.hasEntry(propertyCode)) {
                    return style.getPropertyValue(propertyCode);
                }
                if (fallback != null) {
                    // Same remapping, into target group 0x7200000.
                    return fallback.getPropertyValue(
                            (propertyCode & 0x800fffff) | 0x7200000);
                }
                break;

            case 139460608 :
                // codes with the 0xf00 bits set mirror the item of the base code
                if (((propertyCode & 0x7ffff000) == 139460608)
                        && ((propertyCode & 0xf00) != 0)
                        && !(item = content.getRowAt(propertyCode & (~0xf00))).isDefaultShown()) {
                    return item.getValue();
                }
                // The mirror above applies only when bits 12 to 19 are zero, e.g. 0x8500201 reads
                // row 0x8500001; otherwise the style, then the fallback with target group
                // 0x7300000, are tried.
                if ((style != null) && style.hasEntry(propertyCode)) {
                    return style.getPropertyValue(propertyCode);
                }
                if (fallback != null) {
                    return fallback.getPropertyValue(
                            (propertyCode & 0x800fffff) | 0x7300000);
                }
                break;

            // Codes outside these groups come only from the style; with no style entry the result
            // is null.
            default :
                if ((style != null) && style.hasEntry(propertyCode)) {
                    return style.getPropertyValue(propertyCode);
                }
                break;
        }
        return null;
    }

    @Override
    public final void onPropertyEdited(PropertyEvent event) {
        super.onPropertyEdited(event);
        int propertyCode = event.getPropertyId();

        switch (propertyCode) {
            case 134217729 :
                content.refresh();
                return;
            // The value at 134217730 decides whether row 134217731 is shown.
            case 134217730 :
                updateSpan();
                return;
            case 135266304 :
                updateVerticalAlign();
                content.refresh();
                return;
            // This edit is only reported through the "tcell_align_horz" event; the view is not
            // refreshed.
            case 136318977 :
                sendEvent("tcell_align_horz");
                return;
            case 141557761 :
                updateWrap();
                return;
        }

        // Base codes of the mirrored group refresh the view, since getPropertyValue derives their
        // 0xf00 variants from them.
        if (((propertyCode & 0x7ff00000) == 139460608)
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
                            content.getRowAt(134217729));

            content.refresh();
            return;
        }
    }

    /**
     * Updates span properties state
     */
    private final void updateSpan() {
        PropertyItem item = content.getRowAt(134217731); 

        if (item != null) {
            // Row 134217731 is shown only when the int at 134217730 is 2 or 3; for any other
            // value, e.g. 1, it is hidden and set to show its default.
            switch (content.getInt(134217730)) {
                case 2 :
                case 3 :
                    item.setVisible(true);
                    break;
                default :
                    item.setVisible(false);
                    item.setShowDefault(true);
                    break;
            }
            item.fireUpdate();
        }
    }

    private final void updateVerticalAlign() {
        PropertyItem item = content.getRowAt(135266305); 

        if (item != null) {
            // Row 135266305 is editable exactly when the boolean at 135266304 is true; it is never
            // hidden.
            item.setEditable(content.getBoolean(
                        135266304));
        }
    }

    private final void updateWrap() {
        PropertyItem item = content.getRowAt(141557762); 

        if (item != null) {
            // Row 141557762 is hidden while the boolean at 141557761 is true.
            item.setVisible(                    
                    !content.getBoolean(141557761));
            item.fireUpdate();
        }
    }

@Override
public final
void refresh() {
    updateSpan();
    updateWrap();
    // Dependent visibility is set before the base refresh redraws the rows; vertical alignment
    // editability is not updated here, only in refreshState.
    super.refresh();
}

@Override
public final
void tabSelected() {
    super.tabSelected();
    PropertyItem item;

    // The row count item is refreshed only when there is a table pane, because its value is read
    // live from the table pane.
    if (tableData != null
            && ((item = content.getRowAt(140509186)) != null)) {
        item.fireUpdate();
    }
}

} // TableCellElement
