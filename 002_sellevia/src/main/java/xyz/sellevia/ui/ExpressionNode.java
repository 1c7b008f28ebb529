package xyz.sellevia.ui;

import javax.swing.JPopupMenu;

import xyz.sellevia.element.ExpressionElement;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.ui.section.ExpressionPanel;

/**
 * Document node for ExpressionElement items.
 */

final class ExpressionNode
    extends ComponentNode
    implements RowNode {

    // REFERENCES
    private ExpressionElement sectionItem;


    /**
     * Binds the node to the tree and to the specified element.
     *
     * @param section Element to model in a tree node.
     */

    protected final void bind (final DocTree tree, final SectionElement section) {
        super.bind(tree, section);

        // Keeps a typed reference, which is valid only after super.bind has set item.
        sectionItem = (ExpressionElement) item;
    }


    protected final BlockPanel createView() {
        // Creates the view at most once, so getView always returns the same panel.
        if (view == null)
            view = new BlockPanel(this);

        return view;
    }


    public final JPopupMenu getPopupMenu() {
        final JPopupMenu menu = new JPopupMenu();

        // The sibling-section submenu needs a parent to insert into, so the root node does not get
        // it.
        if (getParent() != null) {
            addNewSiblingSectionItem(menu);
            menu.addSeparator();
        }

        addPropertiesItems(menu);
        menu.addSeparator();

        addMoveItems(menu);
        addCutItem(menu);
        addCopyItem(menu);
        addCloneItem(menu);
        addPasteSiblingItem(menu);
        addDeleteItem(menu);

        return menu;
    }


    protected final TabbedDialog buildPropertiesDialog (final String title) {
        final TemplateFrame editor = getEditor();
        final TabbedDialog dialog = new TabbedDialog(editor, title);

        // The general tab opens selected when the node is new or a one-shot flag is set.
        dialog.addTabSelected(new ComponentPanel(editor, sectionItem, isNew, overConditionIcon, overBreakIcon), isNew | overConditionIcon | overBreakIcon);

        dialog.addTab(new ExpressionPanel(editor, sectionItem));

        return dialog;
    }

}
