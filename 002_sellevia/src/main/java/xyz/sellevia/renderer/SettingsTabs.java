package xyz.sellevia.renderer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.SwingUtils;

/**
 * Tabbed pane of settings pages. The group of the selected tab is
 * remembered in the settings store by the dialog's titles and selected
 * again when the pane is shown next time.
 * All pages in the tabbed pane must be of base class SettingsPanel.
 */
public final class SettingsTabs extends JTabbedPane implements MouseListener, ChangeListener {

    private TabbedDialog window = null;
    private SettingsPanel panel = null;

    public SettingsTabs(TabbedDialog window) {
        this.window = window;
        addChangeListener(this);
        addMouseListener(this);
    }

    public SettingsTabs(SettingsPanel panel) {
        this.panel = panel;
        addChangeListener(this);
        addMouseListener(this);
    }

    private TemplateFrame getApp() {
        // Exactly one of window and panel is set, depending on the constructor used.
        return ((window != null) ? (window.getApp()) : (panel.getApp()));
    }

    public final SettingsTabs getRootTabs() {
        // A nested pane asks its owning page, which climbs until it reaches a pane owned by a
        // dialog.
        return ((window != null) ? (window.getTabs()) : (panel.getRootTabs()));
    }

    /** Adds a tab to the end of the tabbed pane. Sets tab's tabs list reference. */
    public final void addPanel(SettingsPanel page) {
        // Taken before add(), so it is the index the new tab receives.
        int tabCount = getTabCount();

        page.setTabs(this);
        add(page.getGroup(), page);
        setToolTipTextAt(tabCount, page.getToolTipText());

        if (!page.isEnabled()) {
            setEnabledAt(tabCount, false);
        }
    }

    /**
     * Adds a tab to the end of the tabbed pane and sets tab's 'selected'
     * flag.
     */
    public final void addFlaggedPanel(SettingsPanel page, boolean selected) {
        addPanel(page);
        // Set after adding; restoreSelection() reads the flag.
        page.selected = selected;
    }

    /**
     * Selects specific page. If this pane lies within a page,
     * that page is selected as well.
     */
    public final void selectPanel(SettingsPanel page) {
        setSelectedComponent(page);
        if (panel != null) {
            panel.select();
        }
    }

    /**
     * Returns the page with the given tab name, searching nested tab panels too.
     */
    public final SettingsPanel findPanel(String names) {
        // Searches from the last tab down, so the last match wins. Nested pages are searched only
        // through TabPanel.getTab().
        int i = getTabCount();
        while (--i >= 0) {
            SettingsPanel page = (SettingsPanel) getComponentAt(i);

            if (page.getTabName().equals(names)) {
                return page;
            }

            if (page instanceof TabPanel) {
                if ((page = ((TabPanel) page).getTab(names)) != null) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * Flags the page named tabNames[tabIndex] as selected and passes
     * the rest of the path to nested tab panels.
     */
    public final void selectPath(String[] tabNames, int tabIndex) {
        // An exhausted path leaves the flags untouched. Otherwise every page on this level is
        // reset, and only the one matching the name is flagged. Each nested TabPanel gets the rest
        // of the path, whether its own name matched or not.
        if (tabIndex < tabNames.length) {
            String tabName = tabNames[tabIndex];
            int i = getTabCount();
            while (--i >= 0) {
                SettingsPanel page = (SettingsPanel) getComponentAt(i);
                page.selected = page.getTabName().equals(tabName);

                if (page instanceof TabPanel) {
                    ((TabPanel) page).setTabNames(tabNames, tabIndex + 1);
                }
            }
        }
    }

    /** Called when the selected tab Panel is changed. */
    @Override
    public final void stateChanged(ChangeEvent e) {
        SettingsPanel page;
        if ((page = (SettingsPanel) getSelectedComponent()) != null) {
            page.tabSelected();
        }
        // The pane takes focus after every tab change.
        requestFocus();
    }

    /**
     * Activates every page and selects the remembered tab, otherwise
     * the page flagged as selected, otherwise the first tab.
     */
    public final void restoreSelection(boolean swapValidate) {
        // An empty pane activates nothing and selects nothing.
        if (getTabCount() == 0) {
            return;
        }

        int selectedIndex, groupIndex, tabIndex;
        String dialogTitle, tabsTitle, selectedGroup, selectedTitle;
        DocumentEngine conf;

        if (window != null) {
            dialogTitle = window.getDialogTitle();
            tabsTitle = window.getTitle();
        } else {
            dialogTitle = panel.getGroup();
            tabsTitle = panel.getTabName();
        }

        // Both entries hold a group name written by rememberSelection(): one keyed by the dialog
        // title, one by the tabs title.
        selectedGroup = (String) (conf = getApp().getEngine()).getValue(1, dialogTitle);
        selectedTitle = (String) conf.getValue(1, tabsTitle);

        groupIndex = selectedIndex = tabIndex = -1;
        int i = getTabCount();
        while (--i >= 0) {
            // This local hides the field panel.
            SettingsPanel panel = (SettingsPanel) getComponentAt(i);
            // Every page is activated, including disabled ones; the argument also goes to
            // activate().
            panel.activate(swapValidate);
            // Disabled pages are never picked from the store or the flag, but the fallback to tab
            // 0 does not check this.
            if (panel.isEnabled()) {
                if (panel.getGroup().equals(selectedGroup)) {
                    groupIndex = indexOfComponent(panel);
                }
                if (panel.getGroup().equals(selectedTitle)) {
                    tabIndex = indexOfComponent(panel);
                }
                if (panel.selected) {
                    selectedIndex = indexOfComponent(panel);
                }
            }
            // Dirty flags start cleared each time the pane is shown.
            panel.dirty = false;
        }

        // The order is: group stored by dialog title, then by tabs title, then the flagged page,
        // then tab 0. A true argument skips both stored groups. Scanning downward means the lowest
        // matching index wins.
        if (!swapValidate) {
            if (groupIndex >= 0) {
                setSelectedIndex(groupIndex);
                return;
            }
            if (tabIndex >= 0) {
                setSelectedIndex(tabIndex);
                return;
            }
        }

        if (selectedIndex >= 0) {
            setSelectedIndex(selectedIndex);
        } else {
            setSelectedIndex(0);
        }
    }

    /**
     * Stores all enabled pages and, if more than one page is enabled,
     * remembers the group of the selected tab in the settings store
     * by the dialog title and the tabs title.
     */
    public final void rememberSelection() {
        int i, enabledCount;
        SettingsPanel panel;

        enabledCount = 0;
        i = getTabCount();
        while (--i >= 0) {
            panel = (SettingsPanel) getComponentAt(i);
            if (panel.isEnabled()) {
                panel.store();
                enabledCount++;
            }
        }

        // With at most one enabled page, the stored group is left untouched.
        if (enabledCount > 1) {
            DocumentEngine conf;
            String dialogTitle, tabsTitle;
            if ((panel = (SettingsPanel) getSelectedComponent()) != null) {
                if (window != null) {
                    dialogTitle = window.getDialogTitle();
                    tabsTitle = window.getTitle();
                } else {
                    // this.panel is the owning page; the local panel is the selected tab.
                    dialogTitle = this.panel.getGroup();
                    tabsTitle = this.panel.getTabName();
                }
                conf = getApp().getEngine();
                conf.putValue(1, dialogTitle, panel.getGroup());
                conf.putValue(1, tabsTitle, panel.getGroup());
            }
        }
    }

    /** Returns true if all enabled pages will validate. */
    public final boolean isAllValid() {
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            SettingsPanel panel = (SettingsPanel) getComponentAt(i);

            // Checked in tab order; stops at the first enabled page that fails.
            if (panel.isEnabled() && !panel.validatePage()) {
                return false;
            }
        }

        return true;
    }

    /** Updates the dirty flags; returns true if any enabled page has changed. */
    public final boolean updateDirty() {
        int i, tabCount;
        SettingsPanel page;
        boolean dirtyBuild = false;

        tabCount = getTabCount();
        for (i = 0; i < tabCount; i++) {
            (page = (SettingsPanel) getComponentAt(i)).dirty = false;
            // hasChanged() runs on every enabled page, not only up to the first change, so all
            // flags are current.
            if (page.isEnabled() && page.hasChanged()) {
                page.dirty = dirtyBuild = true;
            }
        }

        return dirtyBuild;
    }

    /**
     * Restores the state of all enabled pages.
     */
    public final void refreshAll() {
        int i, tabCount;
        SettingsPanel panel;

        tabCount = getTabCount();
        for (i = 0; i < tabCount; i++) {
            panel = (SettingsPanel) getComponentAt(i);
            if (panel.isEnabled()) {
                panel.restore();
            }
        }
    }

    /** Passes an event to all pages. */
    final void broadcastEvent(String event, Object newValue, Object oldValue) {
        int i = getTabCount();
        // Reaches disabled pages too, but only the direct children of this pane.
        while (--i >= 0) {
            ((SettingsPanel) getComponentAt(i)).handleEvent(event, newValue, oldValue);
        }
    }

    /**
     * Shows the context menu of the selected page on a popup trigger.
     */
    private void showPopup(MouseEvent e) {
        JPopupMenu menu;
        SettingsPanel panel;

        // A null menu from buildMenu() suppresses the popup.
        if (e.isPopupTrigger() && (panel = (SettingsPanel) getSelectedComponent()) != null
                && (menu = panel.buildMenu()) != null) {
            SwingUtils.showPopupWithinScreen(menu, this, e.getX(), e.getY());
        }
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        // Checked on both press and release, because the popup trigger comes on different ones
        // depending on the platform.
        showPopup(e);
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }
}
