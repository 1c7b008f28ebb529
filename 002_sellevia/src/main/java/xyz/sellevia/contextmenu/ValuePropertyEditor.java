/*
 * Property inspector for element properties. It takes messages, measure unit and style sheet from
 * the TemplateFrame and maps property types and subtypes to editor and renderer classes. It also
 * offers a per-row popup to reset, copy and paste values through the frame's item clipboard; copy
 * also writes non-empty text to the system clipboard. toggleRow resolves a style row against the
 * style sheet: a row showing its default gets the style named by its pending value. A row holding
 * a Style is re-pointed to the sheet's style of that name or key, keeping the name as pending when
 * none is found.
 */
package xyz.sellevia.contextmenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.Property;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.element.Style;
import xyz.sellevia.element.StyleAttribute;
import xyz.sellevia.element.StyleSheet;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.ButtonFactory;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.SwingUtils;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.inspector.PropertyInspector;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

public
class ValuePropertyEditor extends PropertyInspector
                          implements ActionListener {

    private TemplateFrame context;
    /**
     * Optional override; getStyleSet uses the frame's style sheet while this is null.
     */
    private StyleSheet   styleSet  = null;

    public ValuePropertyEditor(
        TemplateFrame context,
        PropertyNode  node,
        ValueProvider parent,
        int[]         popupOrder,
        int[]         hints
    ) {
        this.context = context;
        // context is set before initialize runs, so this class's methods called from it can
        // already use the frame.
        initialize(node, parent, popupOrder, hints);
    }

    public final TemplateFrame getContext() {
        return context;
    }

    @Override
    public final ButtonFactory getBundle() {
        return context.getMessages();
    }

    @Override
    public final MeasureUnit getSettings() {
        return context.getMeasureUnit();
    }

    public final void setStyleSet(StyleSheet styleSet) {
        this.styleSet = styleSet;
    }

    public final StyleSheet getStyleSet() {
        return (styleSet != null) ? styleSet
                                  : context.getStyleSheet();
    }

    /**
     * The result type expected of the expression a row's user object holds, or null when unknown.
     */
    public final Class getValueType(Object node) {
        return (node instanceof xyz.sellevia.element.QueryAttribute)
            ? ((xyz.sellevia.element.QueryAttribute) node).getResultClass() : null;
    }

    protected Class getEditorClass2(xyz.sellevia.util.property.Property property) {
        return null;
    }

    @Override
    protected final boolean canEdit(PropertyItem item) {
        // Any existing row is editable; only a null row is not.
        return item != null;
    }

    @Override
    protected final JPopupMenu createPopupMenu(PropertyItem item) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem  menuItem;

        menuItem = new JMenuItem("Reset Value");
        menu.add(menuItem);
        menuItem.setActionCommand("Reset Value");
        menuItem.addActionListener(this);
        // Reset is offered only for a row that can be cleared, is visible and has been modified.
        menuItem.setEnabled(item.canClear() && item.isVisible()
                                            && item.isModified());
        menu.addSeparator();

        menuItem = new JMenuItem("Copy Value");
        menu.add(menuItem);
        menuItem.setActionCommand("Copy Value");
        menuItem.addActionListener(this);
        // Copy is offered only for typed rows.
        menuItem.setEnabled(item.isTyped());

        menuItem = new JMenuItem("Paste Value");
        menu.add(menuItem);
        menuItem.setActionCommand("Paste Value");
        menuItem.addActionListener(this);

        // Paste needs a Property first in the item clipboard that passes the item's checkCondition.
        // Items that cannot be cleared never accept a paste.
        if (item.canClear()) {
            Object o = context.getClipboard().getFirstItem();
            menuItem.setEnabled(
                (o instanceof Property)
                        && item.checkCondition((Property) o));
        }
        else {
            menuItem.setEnabled(false);
        }

        return menu;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String  command = event.getActionCommand();

        // Commands are compared by identity, which holds because setActionCommand received these
        // same string literals; they must stay literals.
        if (command == "Reset Value") {
            PropertyItem item = getSelectedItem();
            if (item != null) {
                item.clear(true);
            }
        }
        else if (command == "Copy Value") {
            PropertyItem item = getSelectedItem();
            if (item != null) {
                xyz.sellevia.util.property.Property pr;
                // The value is set on a clone of the item's attribute, so the item clipboard holds
                // its own Property object rather than the item's attribute.
                pr = (xyz.sellevia.util.property.Property)
                        ((Property) item.getAttribute()).clone();
                pr.setValue(item.getValue());
                
                ItemSelection view = context.getClipboard();
                // The item clipboard is emptied first, so it holds exactly the one copied
                // Property.
                view.clear();
                view.addItem(pr);
                
                String text = pr.toString();
                // The clipboard is written only for non-empty text. The item clipboard is filled
                // either way.
                if (StringUtil.isNotBlank(text)) {
                    SwingUtils.copyToClipboard(text);
                }
            }
        }
        else if (command == "Paste Value") {
            PropertyItem item = getSelectedItem();
            if (item != null) {
                Object o = context.getClipboard().getFirstItem();
                // The cast relies on the menu enabling paste only when the first clipboard item is
                // a Property that passes checkCondition.
                item.applyTo((Property) o, true);
            }
        }
    }

    public final void toggleRow(PropertyItem item) {
        if (item == null) {
            return;
        }
        Style    style;


        StyleSheet styleSheet = getStyleSet();

        // A row showing its default holds no Style; a String pending value names the style, looked
        // up with the type applyPending() returns.
        if (item.isDefaultShown()) {
            Object o = item.getPending();
            if (o instanceof String) {
                style = styleSheet.findStyleOfType( (String) o,
                                        ((StyleAttribute) item.getAttribute())
                                        .applyPending());
                if (style != null) { 
                    // When no style matches, the row is left unchanged.
                    item.setValue(style);
                }
            }
        }
        else {
            style = (Style) item.getValue();
            String name = style.getName();
            int    type = style.getType();

            // Lookup by name and type first, then by the style's data key and type.
            Style found = styleSheet.findStyleOfType(name, type);
            if (found == null) {
                found = styleSheet.getStyleByKeyAndType(
                                    style.getData(), type);
            }
            item.setValue(found);
            // When both lookups fail the value becomes null and the old name is kept as pending
            // for the default-shown branch.
            if (found == null) {
                item.setPending(name);
            }
        }

        // The renderer cache for the row is dropped on every call with a non-null item, so the row
        // is drawn from its new value.
        clearRendererCache(item);
    }

    @Override
    protected final Class getEditorClass(
        xyz.sellevia.util.property.Property prop
    ) {
        Property      attribute = (Property) prop;
        Class         clazz     = null;

        // Types 100 and 101 take precedence over any subtype; subtypes 106 to 110 pick dedicated
        // editors and all others use the inspector default. getRendererClass repeats this switch,
        // so both must change together.
        switch (attribute.getType()) {
            case 100 :
                clazz = FormulaEditor.type;
                break;
            case 101 :
                clazz = ItemComboEditor.type;
                break;
            default :
                switch (attribute.getSubtype()) { 
                    case 106 :
                        clazz = IconComboEditor.type;
                        break;
                    case 107 :
                        clazz = BorderStyleComboEditor.type;
                        break;
                    case 108 :
                        clazz = ColorComboEditor.type;
                        break;
                    case 109 :
                        clazz = ClassExpressionEditor.type;
                        break;
                    case 110 :
                        clazz = SwatchComboEditor.type;
                        break;
                    default :
                        clazz = super.getEditorClass(attribute);
                        break;
                }
                break;
        }
        return clazz;
    }

    @Override
    protected final Class getRendererClass(
        xyz.sellevia.util.property.Property prop
    ) {
        Property    attribute = (Property) prop;
        Class       clazz     = null;

        // Same mapping as getEditorClass, so each row renders with the class that edits it.
        switch (attribute.getType()) {
            case 100 :
                clazz = FormulaEditor.type;
                break;
            case 101 :
                clazz = ItemComboEditor.type;
                break;
            default :
                switch (attribute.getSubtype()) { 
                    case 106 :
                        clazz = IconComboEditor.type;
                        break;
                    case 107 :
                        clazz = BorderStyleComboEditor.type;
                        break;
                    case 108 :
                        clazz = ColorComboEditor.type;
                        break;
                    case 109 :
                        clazz = ClassExpressionEditor.type;
                        break;
                    case 110 :
                        clazz = SwatchComboEditor.type;
                        break;
                    default :
                        clazz = super.getRendererClass(attribute);
                        break;
                }
                break;
        }
        return clazz;
    }

} // ValuePropertyEditor
