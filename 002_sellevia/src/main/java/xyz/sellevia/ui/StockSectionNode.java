/*
 * Shows a stock section as a tree node. bind caches the element as a StockSection together with
 * its selector, and buildPropertiesDialog builds its tabs from both. An extra "Show Stock-Section"
 * command opens the selected section's tab, every other command falls through to the base
 * actionPerformed, and the empty addCopyToStockItem keeps "Copy to Stock..." out of this node's
 * menus.
 */
package xyz.sellevia.ui;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import xyz.sellevia.element.SectionElement;
import xyz.sellevia.element.StockSection;
import xyz.sellevia.element.StockSectionSelector;
import xyz.sellevia.callsettings.CallSettingsPanel;
import xyz.sellevia.d.panels.ComponentPanel;
import xyz.sellevia.renderer.TabbedDialog;
import xyz.sellevia.ui.section.FormattingPanel;
import xyz.sellevia.ui.target.HypertextGroup;

/**
 * Document node for StockSection items.
 */

final class StockSectionNode
    extends BaseNode {

    // REFERENCES
    private StockSection stockSection;
    /**
     * The selector read in bind; the dialog, the header menu item and the show command all use
     * this cached reference.
     */
    private StockSectionSelector stockInfo;


    /**
     * Binds the node to the tree and to the specified StockSection.
     *
     * @param section StockSection to model in a tree node.
     */

    protected final void bind (final DocTree tree, final SectionElement section) {
        // super.bind runs first so that item is set before it is cast.
        super.bind(tree, section);

        stockSection = (StockSection) item;
        stockInfo = stockSection.getSelector();
    }


    /**
     * Builds and returns a tabbed dialog tailored to the component.
     *
     * @param title Window-title of the dialog.
     * @return Dialog window for component.
     */

    protected final TabbedDialog buildPropertiesDialog (final String title) {
        final TemplateFrame editor = getEditor();
        final TabbedDialog dialog = new TabbedDialog(editor, title);

        // The component tab opens selected when the dialog was requested over the condition or
        // break icon, and the call-settings tab opens selected for a new node.
        dialog.addTabSelected(new ComponentPanel(editor, stockSection, isNew, overConditionIcon, overBreakIcon), overConditionIcon | overBreakIcon);

        dialog.addTabSelected(new CallSettingsPanel(editor, stockInfo, isNew), isNew);

        // Sections of category 1 get only the component and call-settings tabs; all others also
        // get formatting and hypertext tabs.
        if (stockSection.getCategory() != 1) {
            dialog.addTab(new FormattingPanel(editor, stockSection, isNew));
            dialog.addTab(new HypertextGroup(editor, stockSection, isNew));
        }

        return dialog;
    }


    protected final void addHeaderItems (final JPopupMenu menu) {
        JMenuItem item = new JMenuItem("Show Stock-Section");
        menu.add(item);
        item.setActionCommand("Show Stock-Section");
        item.addActionListener(this);
        // Enabled only in selector mode 0 with a non-null section, so the menu triggers the show
        // command only when a section exists.
        item.setEnabled(stockInfo.getMode() == 0 && stockInfo.getSection() != null);
    }

    /**
     * Empty on purpose, so stock section nodes never offer "Copy to Stock...".
     */
    final void addCopyToStockItem (final JPopupMenu menu) {
    }

    public final void actionPerformed (final ActionEvent e) {
        final String key;

        // This command is checked before delegating, using the same == literal match as the base
        // class.
        if ((key = e.getActionCommand()) == "Show Stock-Section") {
            getEditor().showItemTab(stockInfo.getSection());
            return;
        }

        super.actionPerformed(e);
    }

}
