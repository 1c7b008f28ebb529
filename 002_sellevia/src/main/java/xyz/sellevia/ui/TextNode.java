/*
 * Tree container for group elements. Its menu offers new child sections, properties, cut, copy,
 * paste and delete, and its properties dialog has a description tab plus, for most kinds, a nested
 * "Formatting" panel whose sub-tabs depend on the element's kind. getRowIndex returns the group
 * element itself, which the base class's move commands use to count elements.
 */
package xyz.sellevia.ui;

import javax.swing.JPopupMenu;

import xyz.sellevia.element.FormattedElement;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.element.PropertyNode;
import xyz.sellevia.contextmenu.ParagraphElement;
import xyz.sellevia.contextmenu.StyleEditor;
import xyz.sellevia.contextmenu.TableRowElement;
import xyz.sellevia.contextmenu.TextFlowElement;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.ui.section.DescriptionPanel;
import xyz.sellevia.util.StringUtil;

/**
 * Document node for group elements.
 */

final class TextNode
    extends ContainerNode {


    public final JPopupMenu getPopupMenu() {
        final JPopupMenu menu = new JPopupMenu();

        addNewSectionItem(menu);
        menu.addSeparator();

        addPropertiesItems(menu);
        menu.addSeparator();

        addCutItem(menu);
        addCopyItem(menu);
        addPasteItem(menu);
        addDeleteItem(menu);

        return menu;
    }


    protected final TabbedDialog buildPropertiesDialog (final String title) {
        final TemplateFrame editor;
        final GroupElement item = (GroupElement) this.item;
        final PropertyNode formatter = ((FormattedElement) item).getFormatter();
        final int type = ((FormattedElement) item).getKind();

        // The window title is built here from the group element's own toString.
        final String title2 = StringUtil.format("Properties of %1%", item.toString());
        final TabbedDialog dialog = new TabbedDialog(editor = getEditor(), title2);

        // The description tab opens selected when the dialog was requested over the condition
        // icon.
        dialog.addTabSelected(new DescriptionPanel(editor, (FormattedElement) item), overConditionIcon);

        // Kind 1 gets no Formatting panel at all.
        if (type != 1) {
            final TabPanel panel = new TabPanel(editor, "Formatting");

            // For example, kinds 8 and 18 get only text-flow and style sub-tabs; kinds 9 and 10
            // get table-row, paragraph, text-flow and style; every other kind gets paragraph,
            // text-flow and style.
            switch (type) {
                case 8 :
                case 18 :
                    break;

                case 9 :
                case 10 :
                    panel.addTab(new TableRowElement(editor, formatter, (FormattedElement) item));
                    // falls through

                default :
                    panel.addTab(new ParagraphElement(editor, formatter));
            }

            panel.addTab(new TextFlowElement(editor, formatter));
            panel.addTab(new StyleEditor(editor, formatter));

            dialog.addTab(panel);
        }

        return dialog;
    }


    /**
     * The group element itself serves as the row index, so its element count is what addMoveItems
     * and the move commands in the base class read.
     */
    protected final GroupElement getRowIndex() {
        return (GroupElement) item;
    }


    protected final int getInsertIndex() {
        return 0;
    }

}
