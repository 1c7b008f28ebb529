package xyz.sellevia.ui;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.d.template.TemplateSettingsPage;
import xyz.sellevia.element.TemplateControlElement;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.ui.section.FormattingPanel;
import xyz.sellevia.ui.target.HypertextGroup;

/**
 * Document node for a Call Template section (kind 11); its menu opens the called template, as
 * the Call Template control's menu does.
 */
final class OpenTemplateMenu
    extends BaseNode {

    protected final TabbedDialog buildPropertiesDialog (final String title) {
        final TemplateFrame editor = getEditor();
        final TemplateControlElement section = (TemplateControlElement) item;
        final TabbedDialog dialog = new TabbedDialog(editor, title);

        dialog.addTabSelected(new ComponentPanel(editor, section, isNew, overConditionIcon, overBreakIcon), overConditionIcon | overBreakIcon);
        // The settings page is the tab selected for a new element.
        dialog.addTabSelected(new TemplateSettingsPage(editor, section.getControl(), isNew), isNew);
        dialog.addTab(new FormattingPanel(editor, section, isNew));
        dialog.addTab(new HypertextGroup(editor, section, isNew));

        return dialog;
    }


    protected final void addHeaderItems (final JPopupMenu menu) {
        JMenuItem item = new JMenuItem("Open Template");
        menu.add(item);
        item.setActionCommand("Open Template");
        item.addActionListener(this);
        // The item is enabled only when the unresolved path is non-empty.
        item.setEnabled(((TemplateControlElement) this.item).getControl().getPath().length() > 0);
    }

    public final void actionPerformed (final ActionEvent e) {
        if (e.getActionCommand() == "Open Template") {
            getEditor().getWorkspace().openPath(((TemplateControlElement) item).getControl().getPath());
            return;
        }

        super.actionPerformed(e);
    }

}
