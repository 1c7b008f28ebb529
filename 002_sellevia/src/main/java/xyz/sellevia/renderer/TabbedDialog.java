/*
 * Modal settings dialog that puts SettingsPanel objects on a SettingsTabs pane above an OK,
 * Cancel, Apply and Help button row. The constructors build the layout; callers then add tabs and
 * may store margins through applyLayout. completeClose then sizes, lays out and centers the
 * dialog, restores the tab selection, shows the dialog and records the selection after show
 * returns. The validity, apply and applied checks of BaseDialog are all passed on to the tabs.
 */
package xyz.sellevia.renderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.util.SwingUtils;

// ====================================================================

/**
 * This dialog shows its settings panels as tabs, above a row of
 * buttons.
 */
public class TabbedDialog
    extends BaseDialog
{

// ====================================================================

    private SettingsTabs tabs;

    /**
     * Kept apart from the window title that setTitle sets; only its setter and getter use it.
     */
    private String dialogTitle = null;

    /**
     * Stored by the applyLayout override and handed to BaseDialog's applyLayout only inside
     * completeClose.
     */
    private int marginTop = 0, marginLeft = 0,
        marginBottom = 0, marginRight = 0;

// --------------------------------------------------------------------

    public TabbedDialog(TemplateFrame owner, String title)
    {
        // Both constructors pass the same flags to BaseDialog before building the layout.
        super(owner, true, false);

        buildLayout();

        setTitle(title);
    }

// --------------------------------------------------------------------

    public TabbedDialog(BaseDialog owner)
    {
        super(owner, true, false);

        buildLayout();
    }

// --------------------------------------------------------------------

    private void buildLayout()
    {
        getContentPane().setLayout(new BorderLayout());

        tabs = new SettingsTabs(this);

        getContentPane().add(tabs, BorderLayout.CENTER);

        // The button row uses the BaseDialog button set constant for OK, Cancel, Apply and Help.
        JPanel buttonPane = createButtonPanel(
            BUTTONS_OK_CANCEL_APPLY_HELP
        );

        buttonPane.setBorder(
            BorderFactory.createEmptyBorder(5, 0, 2, 0)
        );

        getContentPane().add(buttonPane, BorderLayout.SOUTH);
    }

// --------------------------------------------------------------------

    public final SettingsTabs getTabs()
    {
        return tabs;
    }

// --------------------------------------------------------------------

    public final void setDialogTitle(String title)
    {
        dialogTitle = title;
    }

// --------------------------------------------------------------------

    public final String getDialogTitle()
    {
        return dialogTitle;
    }

// --------------------------------------------------------------------

    public final boolean completeClose(boolean modal)
    {
        // Maintain minimum size
        Dimension size = tabs.getPreferredSize();

        // Sets a preferred size of at least 300x200 on the tabs: a preferred size of 250x400
        // becomes 300x400.
        if (size != null) {
            int width = (size.width > 300) ? size.width : 300;
            int height = (size.height > 200) ? size.height : 200;

            tabs.setPreferredSize(new Dimension(width, height));
        }

        // Runs before pack, so pack works with the fixed minimum sizes.
        ComponentUtil.fixMinimumSizes(getContentPane());

        // Pack the dialog
        pack();

        // Maintain tabbed pane minimum size
        tabs.setMinimumSize(tabs.getSize());

        // Apply the stored margins
        super.applyLayout(
            marginTop, marginLeft, marginBottom, marginRight
        );

        // Center the dialog
        SwingUtils.centerWindow((Window) this);

        // The steps up to here must happen before show: pack, the tab minimum size, the margins
        // and centering all depend on the size the tabs report.
        tabs.restoreSelection(modal);

        updateTabsState();

        // Display the dialog
        show();

        // Runs after show returns, so it records the tab that is selected at that point.
        tabs.rememberSelection();

        // Returns BaseDialog's finished field as it stands after show.
        return finished;
    }

// --------------------------------------------------------------------
/**
 * Stores the margins, which are applied when the dialog is shown.
 */
    @Override
    public final void applyLayout(
        int top, int left, int bottom, int right)
    {
        // Only stores the margins; completeClose passes them to BaseDialog's applyLayout after
        // pack.
        marginTop = top;
        marginLeft = left;
        marginBottom = bottom;
        marginRight = right;
    }

// --------------------------------------------------------------------

    public final int getTabCount()
    {
        return tabs.getTabCount();
    }

// --------------------------------------------------------------------

    public final void addTab(SettingsPanel panel)
    {
        tabs.addPanel(panel);
    }

// --------------------------------------------------------------------

    public final void addTabSelected(
        SettingsPanel panel, boolean isSelected)
    {
        tabs.addFlaggedPanel(panel, isSelected);
    }

// --------------------------------------------------------------------

    public final void removeTab(int index)
    {
        tabs.remove(index);
    }

// --------------------------------------------------------------------

    public final SettingsPanel findTab(String tabName)
    {
        return tabs.findPanel(tabName);
    }

// --------------------------------------------------------------------
/**
 * Marks the tab with the specified name as selected, and all other
 * tabs as not selected.
 */
    public final void markSelectedTab(String tabName)
    {
        SettingsTabs tabbedPane = tabs;

        String selected = tabName;

        int i;

        // Counts down from the last tab; each tab component is cast to SettingsPanel, so every tab
        // must be one.
        for (i = tabbedPane.getTabCount(); --i >= 0; ) {
            SettingsPanel panel = (SettingsPanel)
                tabbedPane.getComponentAt(i);

            // Each tab whose name equals the argument is marked, so duplicate names mark several
            // tabs. getTabName must not return null.
            panel.selected = panel.getTabName().equals(selected);
        }
    }

// --------------------------------------------------------------------

    public final void setTabTitles(String [] path)
    {
        tabs.selectPath(path, 0);
    }

// --------------------------------------------------------------------

    @Override
    public final boolean isInputValid()
    {
        // The dialog's input is valid only as far as tabs.isAllValid reports.
        return tabs.isAllValid();
    }

// --------------------------------------------------------------------

    @Override
    public final boolean isApplicable()
    {
        // Returns the result of tabs.updateDirty.
        return tabs.updateDirty();
    }

// --------------------------------------------------------------------

    @Override
    public final void onApplied()
    {
        // After an apply, tabs.refreshAll runs across the tabs.
        tabs.refreshAll();
    }

// --------------------------------------------------------------------

    private void updateTabsState()
    {
        int i, n = tabs.getTabCount();

        // Fetches each tab component without using the result; the OK button below is enabled
        // whatever the tabs hold.
        for (i = 0; i < n; i++) {
            tabs.getComponentAt(i);
        }

        // Enable all controls
        super.okButton.setEnabled(true);
    }

// ====================================================================
}
