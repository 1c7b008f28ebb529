package xyz.sellevia.renderer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.ui.ItemSelection;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ErrorReporter;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Superclass for all dialog pages in multipage settings dialogs.
 */
public abstract class SettingsPanel extends JPanel implements ActionListener {

    public TemplateFrame app;

    protected Element2 context = null;

    private String tabName = null; // tab name (class name if not set)
    private SettingsTabs tabs;     // tabbed pane containing this page
    private String group;          // group name of this page, also the tab title
    private String tooltip = null; // tab tooltip message

    /**
     * Marks this page as the one to select when no remembered tab
     * can be selected.
     */
    boolean selected = false;

    /** Set by SettingsTabs.updateDirty() when the page reports changes. */
    boolean dirty;

    /** Creates a page bound to the application frame. */
    public SettingsPanel(TemplateFrame app) {
        this.app = app;
    }

    /** Returns tab name (class name if not set). */
    public String getTabName() {
        // The default is the fully qualified class name. It is the key for copied settings, so two
        // pages of one class with no tab name set share one clipboard entry.
        return (tabName != null) ? (tabName) : (getClass().getName());
    }

    public final void setTabName(String name) {
        tabName = name;
    }

    public final void setTabs(SettingsTabs tabs) {
        this.tabs = tabs;
    }

    public final SettingsTabs getTabs() {
        return tabs;
    }

    /** Returns the dialog containing this page's tabbed pane, or null. */
    public final BaseDialog getDialog() {
        // Null until the page is added with SettingsTabs.addPanel(). The cast assumes the
        // enclosing dialog is a BaseDialog.
        return ((tabs != null) ? (BaseDialog) SwingUtils.getParentDialog(tabs) : null);
    }

    /** Returns the main application. */
    public final TemplateFrame getApp() {
        return app;
    }

    /** Returns the currently open template. */
    public final DocTemplate getConfig() {
        return app.getTemplate();
    }

    /** Returns the current settings store. */
    public final DocumentEngine getStore() {
        return app.getEngine();
    }

    /** Returns a context (selected design object) used by the panel. */
    public Element2 getContext() {
        return context;
    }

    /** Returns the root tabbed pane of the dialog containing this page. */
    public final SettingsTabs getRootTabs() {
        // Requires that setTabs() has been called; tabs is not null-checked here.
        return tabs.getRootTabs();
    }

    /** Validate the page. Return false if current settings are incorrect. */
    public boolean validatePage() {
        return true;
    }

    /**
     * Return true if something has changed on this page.
     */
    public abstract boolean hasChanged();

    /**
     * Restores the state of the page.
     **/
    public void restore() {
    }

    /** True if the page reported changes during the last SettingsTabs.updateDirty(). */
    public final boolean isDirty() {
        return dirty;
    }

    /**
     * Refreshes the page controls.
     */
    public void refresh() {
    }

    /** Called when the tabs are activated; by default refreshes the page. */
    public void activate(boolean selected) {
        refresh();
    }

    /** Called when settings are stored. */
    public void store() {
    }

    /**
     * Selects this page in its tabbed pane.
     */
    public final void select() {
        // Requires that setTabs() has been called. A nested pane also selects its owning page, so
        // the tab ends up visible.
        tabs.selectPanel(this);
    }

    /**
     * Selects this panel, focuses the field and shows an information message.
     */
    public final void showInfo(Component field, String message) {
        select();
        // Focus is requested after select() so the field is on the tab now showing.
        field.requestFocus();
        ErrorReporter.showMessageDialog(this, message, MathUtil.getAppTitle());
    }

    /**
     * Selects this panel, focuses the field and asks for a confirmation.
     */
    public final boolean confirm(Component field, String message) {
        select();
        field.requestFocus();
        // Closing the dialog counts as No; only an explicit Yes returns true.
        return (JOptionPane.showConfirmDialog(this,
                StringUtil.wrapText(message, 120),
                MathUtil.getAppTitle(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION);
    }

    /**
     * Selects this panel, focuses the field and shows the caught error.
     */
    public final void showError(Component field, Throwable e) {
        select();
        field.requestFocus();
        app.getMessageHandler().showThrowable(this, e);
    }

    /**
     * Returns group name of this panel.
     * This name is used as the tab title.
     */
    public final String getGroup() {
        return group;
    }

    public final void setGroup(String group) {
        // Read by SettingsTabs.addPanel() as the tab title when the page is added. It is also the
        // value remembered as the selected tab.
        this.group = group;
    }

    /** Returns tooltip of group tab. */
    @Override
    public String getToolTipText() {
        return tooltip;
    }

    @Override
    public void setToolTipText(String s) {
        // Kept for the tab only and not passed to JComponent, so the panel body shows no tooltip.
        // SettingsTabs.addPanel() copies it to the tab once, so a later change does not reach an
        // added tab.
        tooltip = s;
    }

    @Override
    public void setEnabled(boolean b) {
        if (tabs != null) {
            // Keeps the tab header's enabled state in step with the page; the enabled pages are
            // the only ones stored, validated and checked for changes.
            tabs.setEnabledAt(tabs.indexOfComponent(this), b);
        }
        super.setEnabled(b);
    }

    /**
     * Called when this page becomes the selected tab.
     */
    protected void tabSelected() {
    }

    /**
     * Called for every event routed to the pages.
     * Default implementation knows just one event: "context_et".
     */
    protected void handleEvent(String event, Object newValue, Object oldValue) {
        // Compared by reference: only the literal "context_et" matches, not an equal string built
        // at run time.
        if (event == "context_et") {
            context = (Element2) newValue;
            onContextSet();
        }
    }

    /** Called after the context was set by the "context_et" event. */
    protected void onContextSet() {
    }

    /**
     * Passes an event to all pages of the root tabbed pane.
     * Pages that don't handle an event just ignore it.
     */
    public final void routeEvent(String event, Object newValue, Object oldValue) {
        if (tabs != null) {
            // Goes to the root pane, so this page also receives its own event. A page that is not
            // yet in a pane sends nothing.
            tabs.getRootTabs().broadcastEvent(event, newValue, oldValue);
        }
    }

    public final void fireEvent(String event, Object newValue) {
        routeEvent(event, newValue, null);
    }

    public final void sendEvent(String event) {
        routeEvent(event, null, null);
    }

    /**
     * Creates a menu with basic tab actions in the context menu.
     */
    protected JPopupMenu buildMenu() {
        JPopupMenu menu = new JPopupMenu();

        addResetItem(menu);
        menu.addSeparator();
        addCopyItem(menu);
        addPasteItem(menu);

        return menu;
    }

    /**
     * Adds Reset Settings menu item.
     */
    protected final void addResetItem(JPopupMenu menu) {
        JMenuItem item = new JMenuItem("Reset Settings");
        menu.add(item);
        // Enabled only when both canReset() and hasSettings() hold; canReset() is asked first.
        item.setEnabled(canReset());
        item.setActionCommand("Reset Settings");
        item.addActionListener(this);
        item.setEnabled(hasSettings() && item.isEnabled());
    }

    /**
     * Adds Copy Settings menu item.
     */
    protected final void addCopyItem(JPopupMenu menu) {
        JMenuItem item = new JMenuItem("Copy Settings");
        menu.add(item);
        item.setActionCommand("Copy Settings");
        item.addActionListener(this);
        item.setEnabled(hasSettings());
    }

    /**
     * Adds Paste Settings menu item.
     */
    protected final void addPasteItem(JPopupMenu menu) {
        JMenuItem item = new JMenuItem("Paste Settings");
        menu.add(item);
        item.setActionCommand("Paste Settings");
        item.addActionListener(this);
        item.setEnabled(canPaste());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command;
        // Reference comparison works because each menu item's action command is set from the same
        // literal as the one compared here.
        if ((command = e.getActionCommand()) == "Reset Settings") {

            if (JOptionPane.showConfirmDialog(this,
                    StringUtil.substitute("Reset settings in '%1%' tab?\nAll current settings in this tab will be lost !\n\nWould you like to proceed?", group),
                    "Confirmation",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                resetSettings();
            }

        } else if (command == "Copy Settings") {
            ItemSelection tv;
            (tv = app.getClipboard()).clear();
            tv.setContext(app);
            copySettings();

        } else if (command == "Paste Settings") {
            // Confirmation is asked only when the tab has settings that pasting would overwrite.
            if (hasSettings()) {
                if (JOptionPane.showConfirmDialog(this,
                        StringUtil.substitute("Paste new settings into '%1%' tab?\nAll current settings in this tab will be lost !\n\nWould you like to proceed?", group),
                        "Confirmation",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            // Does nothing unless settings were copied under this tab name and
            // app.confirmAddedValues() agrees.
            pasteSettings();
        }
    }

    /** Checked during buildMenu(). */
    public boolean canReset() {
        return true;
    }

    /**
     * Resets the settings of this tab.
     */
    public void resetSettings() {
    }

    /** Checked during buildMenu() and before pasting. */
    public boolean hasSettings() {
        return true;
    }

    /**
     * Copies the settings of this tab into the clipboard,
     * stored under the tab name.
     */
    public void copySettings() {
        IntHashMap settings = new IntHashMap();
        writeSettings(settings);
        // Stored under getTabName(); pasteSettings() and canPaste() read the same key.
        app.getClipboard().putProperty(getTabName(), settings);
    }

    /** Checked during buildMenu(). */
    public boolean canPaste() {
        // Paste is offered only after a copy from a page with the same tab name.
        return app.getClipboard().hasProperty(getTabName());
    }

    /**
     * See copySettings(). Pastes the copied settings into this tab
     * by calling readSettings().
     */
    public void pasteSettings() {
        IntHashMap settings;
        if ((settings = (IntHashMap) app.getClipboard().getProperty(getTabName())) != null
                && app.confirmAddedValues()) {
            readSettings(settings);
        }
    }

    /** See copySettings(). */
    protected void writeSettings(IntHashMap settings) {
    }

    /**
     * Loads settings into this tab. See pasteSettings().
     */
    protected void readSettings(IntHashMap settings) {
    }
}
