package xyz.sellevia.ui;

import javax.swing.JPopupMenu;

import xyz.sellevia.d.formatting.FormattingPage;
import xyz.sellevia.d.formatting.FramesetTreePanel;
import xyz.sellevia.d.formatting.GeneralPage;
import xyz.sellevia.d.formatting.OutputFilePage;
import xyz.sellevia.d.formatting.ParametersPanel;
import xyz.sellevia.d.formatting.ProcessingPage;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.GroupElement;
import xyz.sellevia.renderer.TabbedDialog;

/**
 * Root node of a template's tree (kind 0, the template itself). Its children are the page header,
 * the sections of the root group and the page footer; its properties dialog holds the template's
 * pages, whose tab names TemplateFrame's "Parameters..." and "Styles..." select.
 */
final class PropertiesMenu extends ContainerNode {

    public final JPopupMenu getPopupMenu() {
        final JPopupMenu menu = new JPopupMenu();

        addNewSectionItem(menu);
        menu.addSeparator();

        addPropertiesItems(menu);
        menu.addSeparator();

        addPasteItem(menu);

        return menu;
    }


    protected final TabbedDialog buildPropertiesDialog (final String title) {
        final TemplateFrame editor = getEditor();
        final TabbedDialog dialog = new TabbedDialog(editor, title);

        final GeneralPage general = new GeneralPage(editor);
        dialog.addTabSelected(general, isNew);
        dialog.addTab(new ParametersPanel(editor, general));
        // The frameset structure belongs to frameset templates (mode 1) only.
        if (((DocTemplate) item).getMode() == 1)
            dialog.addTab(new FramesetTreePanel(editor));
        dialog.addTab(new OutputFilePage(editor));
        dialog.addTab(new ProcessingPage(editor));
        dialog.addTab(new FormattingPage(editor));

        return dialog;
    }


    protected final GroupElement getRowIndex() {
        return ((DocTemplate) item).getRootBlock();
    }


    protected final int getInsertIndex() {
        // The page header, when there is one, occupies node index 0.
        return ((DocTemplate) item).hasPageHeader() ? 1 : 0;
    }
}
