/*
 * Property panel for a paragraph element, built from a PropertyNode. The order passed to initView
 * leaves out code 50331648 when the root already holds entry 234881025. getPropertyValue resolves
 * a code in turn from a mirrored base row, the delegate, the style held in row 50331648, and last
 * the parent of the content's model node. Editing that style row refreshes the view and sends
 * "par_style". The "styles" event swaps the style row through toggleRow, and the popup adds style
 * commands only while that row exists.
 */
package xyz.sellevia.contextmenu;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.Style;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

public final
class ParagraphElement extends StyledElementPanel
                       implements ValueProvider {

    /**
     * Optional provider, asked first for every code except 50331648; null with the two-argument
     * constructor.
     */
    private ValueProvider delegate;

    public ParagraphElement(
        TemplateFrame context, PropertyNode root
    ) {
        this(context, root, null);
    }

    public ParagraphElement(
        TemplateFrame context, PropertyNode root, ValueProvider delegate
    ) {
        super(context);
        this.delegate = delegate;

        // With entry 234881025 in the root, only 67108864 is passed as the order, so 50331648 is
        // left out; otherwise both codes are passed in that order.
        int[] order = (root.getEntryById(234881025) != null)
                ? new int[]{67108864}
                : new int[]{67108864,
                            50331648};

        initView(root, this, order, null);
        content.setColumnWidths(new int[]{225, 350, 60});
        setGroup("Paragraph");
    }

    @Override
    public final String getTabName() {
        return "03101536";
    }

    @Override
    protected final JPopupMenu buildMenu() {
        // Without row 50331648, which holds the style, the base class menu is returned.
        if (content.getRowAt(50331648) == null) {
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
        // Client property 1 tags this panel's style class; the table, row and cell panels put 2, 3
        // and 4 on the same item.
        menuItem.putClientProperty(
                    Style.styleClass, MathUtil.toInteger(1));
        menuItem.addActionListener(this);
        // Copying to a new style is enabled only when hasValues() returns true.
        menuItem.setEnabled(hasValues());

        return popupMenu;
    }

    @Override
    public final Object getPropertyValue(int propertyCode) {
        PropertyItem item;
        Object value = null;

        // codes with the 0xf00 bits set mirror the item of the base code
        if (((propertyCode & 0x7ff00000) == 69206016)
                && ((propertyCode & 0xf00) != 0)) {

            // Example: code 0x4200301 reads row 0x4200001; only a row holding its own value, not
            // showing its default, answers here, otherwise the chain below runs.
            item = content.getRowAt(propertyCode & (~0xf00));
            if ((item != null) && !item.isDefaultShown()) {
                return item.getValue();
            }
        }

        // The style row itself resolves to null, so it is never looked up through itself.
        if (propertyCode != 50331648) {
            if (delegate != null) {
                value = delegate.getPropertyValue(propertyCode);
            }

            // A non-null value from the delegate wins; only null moves on to the style and then to
            // the parent node.
            if (value == null) {
                if (((item = content.getRowAt(50331648)) != null)
                        && !item.isDefaultShown()) {
                    Style style = (Style) item.getValue();
                    // A style without an entry for the code does not end the lookup; the parent
                    // node is asked instead.
                    if (style.hasEntry(propertyCode)) {
                        return style.getPropertyValue(propertyCode);
                    }
                }

                ValueProvider parent = ((PropertyNode) content.getModelItems()).getParent();
                if (parent != null) {
                    value = parent.getPropertyValue(propertyCode);
                }
            }
        }
        return value;
    }

    @Override
    public final void onPropertyEdited(PropertyEvent event) {
        super.onPropertyEdited(event);
        int propertyCode = event.getPropertyId();

        // A style change can alter every inherited value, so all rows are refreshed and the
        // "par_style" event is sent.
        if (propertyCode == 50331648) {
            content.refresh();
            sendEvent("par_style");
            return;
        }
        // A base code of the mirrored group refreshes the view, since getPropertyValue derives its
        // 0xf00 variants from this row.
        if (((propertyCode & 0x7ff00000) == 69206016)
                && ((propertyCode & 0xf00) == 0)) {
            content.refresh();
            return;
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
                            content.getRowAt(50331648));

            content.refresh();
        }
    }

} // ParagraphElement
