package xyz.sellevia.renderer;

import java.awt.BorderLayout;

import xyz.sellevia.ui.TemplateFrame;

public class TabPanel extends SettingsPanel
{
  /**
   * The tab pane is built with this panel before any constructor body runs, and every tab
   * operation below delegates to it.
   */
  private final SettingsTabs tabs = new SettingsTabs(this);

  //--------------------------------------------------------------------------
  // Construction
  //--------------------------------------------------------------------------
  

  /**
   * Creates a new panel with a tabbed interface.
   */
  private TabPanel(TemplateFrame owner)
  {
    // Only reached through the public constructor, which adds the group and layout.
    super(owner);
  }

  public TabPanel(TemplateFrame owner, String group)
  {
    this(owner);
    setGroup(group);
    // The tab pane fills the whole panel through the center slot.
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.CENTER);
  }

  //--------------------------------------------------------------------------
  // Panels
  //--------------------------------------------------------------------------
  
  
  /**
   * Adds a settings panel as a tab.
   */
  public final void addTab(SettingsPanel panel)
  {
    tabs.addPanel(panel);
  }
  
  
  /**
   * Adds a settings panel as a tab and flags it as selected per the second
   * parameter.
   */
  public final void addTab(SettingsPanel panel, boolean selected)
  {
    tabs.addFlaggedPanel(panel, selected);
  }
  
  
  /**
   * Inserts a settings panel as a tab at the specified index. Tab title
   * is supplied by the panel.
   */
  public final void insertTab(SettingsPanel panel, int index)
  {
    // This goes straight to the tab pane, so the panel is linked to its owner tabs here before it
    // is inserted.
    panel.setTabs(tabs);
    tabs.insertTab(panel.getGroup(), null, panel, null, index);
  }
  
  
  /**
   * Removes a tab.
   * 
   * @param panel the panel to remove. Must have been already added as a tab.
   */
  public final void removeTab(SettingsPanel panel)
  {
    tabs.remove(panel);
  }
  
  
  /**
   * Selects the specified tab in the tab pane.
   * 
   * @param panel the tab panel
   */
  public final void detachTab(SettingsPanel panel)
  {
    tabs.selectPanel(panel);
  }
  
  
  /**
   * Finds and returns a tab by its path name.
   * 
   * @param name the path name
   * 
   * @return the indicated tab, or null if not found
   */
  public final SettingsPanel getTab(String name)
  {
    return tabs.findPanel(name);
  }
  
  
  /**
   * Selects the tab indicated by a path of group names.
   * 
   * @param path the path name elements
   * @param top index of top tab
   */
  public final void setTabNames(String[] path, int top)
  {
    tabs.selectPath(path, top);
  }


  /**
   * Returns the index of a tab, or -1 if the panel is not a tab.
   */
  public final int indexOfTab(SettingsPanel panel)
  {
    return tabs.indexOfComponent(panel);
  }
  
  
  //--------------------------------------------------------------------------
  // Public contract
  //--------------------------------------------------------------------------

  
  /**
   * Hook called at the start of activate(); does nothing here.
   */
  @Override
  protected void tabSelected()
  {
    // empty
  }
  

  @Override
  public final void activate(boolean onDemand)
  {
    // Runs before the selection is restored, so an override can add or change tabs first.
    tabSelected();
    tabs.restoreSelection(onDemand);
  }
  
  
  @Override
  public final void store()
  {
    tabs.rememberSelection();
  }


  @Override
  public final void restore()
  {
    // Only the selected tab is updated. The cast requires every tab to be a SettingsPanel, and the
    // result is null when there are no tabs.
    SettingsPanel panel = (SettingsPanel) tabs.getSelectedComponent();
    if (panel != null)
      panel.restore();
  }
  

  @Override
  protected void handleEvent(String command, Object newValue, Object oldValue)
  {
    // Every tab receives the command, not just the selected one.
    tabs.broadcastEvent(command, newValue, oldValue);
  }


  @Override
  public final boolean validatePage()
  {
    return tabs.isAllValid();
  }


  @Override
  public boolean hasChanged()
  {
    return tabs.updateDirty();
  }
  
  
  @Override
  public final void refresh()
  {
    tabs.refreshAll();
  }


  @Override
  public void pasteSettings()
  {
    // Disabled tabs are skipped here, as in isModified, save, reset and isResetNeeded.
    int n = tabs.getTabCount();
    for (int i=0; i<n; i++)
    {
      SettingsPanel panel = (SettingsPanel) tabs.getComponentAt(i);
      if (panel.isEnabled())
        panel.pasteSettings();
    }
  }


  @Override
  public boolean hasSettings()
  {
    int n = tabs.getTabCount();
    for (int i=0; i<n; i++)
    {
      SettingsPanel panel = (SettingsPanel) tabs.getComponentAt(i);
      // Stops at the first enabled tab that reports a change.
      if (panel.isEnabled() && panel.hasSettings())
        return true;
    }
    return false;
  }


  @Override
  public void copySettings()
  {
    // save modified tabs
    for (int i=0; i<tabs.getTabCount(); i++)
    {
      SettingsPanel panel = (SettingsPanel) tabs.getComponentAt(i);
      // Unmodified tabs are not saved.
      if (panel.isEnabled() && panel.hasSettings())
        panel.copySettings();
    }
  }


  @Override
  public void resetSettings()
  {
    // reset tabs that allow it
    for (int i=0; i<tabs.getTabCount(); i++)
    {
      SettingsPanel panel = (SettingsPanel) tabs.getComponentAt(i);
      // Tabs that refuse a reset keep their state.
      if (panel.isEnabled() && panel.canReset())
        panel.resetSettings();
    }
  }


  @Override
  public boolean canReset()
  {
    int n = tabs.getTabCount();
    for (int i=0; i<n; i++)
    {
      SettingsPanel panel = (SettingsPanel) tabs.getComponentAt(i);
      if (panel.isEnabled() && panel.canReset())
        return true;
    }
    return false;
  }
}
