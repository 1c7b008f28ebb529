/*
 * Top tab of the output settings. Two radio buttons choose between this document and a separate
 * document, and two child tabs hold the output file and associated files settings. A mode change
 * does three things: it enables or disables the file tab, toggles the associated directory editor
 * through setEnabledByMode, and fires "direct_output" on the template settings page. The mode
 * lives in outputMode and reaches the shared OutputDirective only through hasChanged. Child panels
 * read that directive through the package-private options field.
 */
package xyz.sellevia.d.template;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import xyz.sellevia.element.OutputDirective;
import xyz.sellevia.renderer.TabPanel;
import xyz.sellevia.util.IntHashMap;

/**
 * Output settings tab panel.
 */
public final class OutputSettingsPanel extends TabPanel implements ActionListener
{
  /**
   * Constructs output settings panel.
   * @param page the template settings page involved.
   */
  public OutputSettingsPanel(TemplateSettingsPage page)
  {
    super(page.getApp(), "Output Settings");
    parent = page;
    options = page.settings;
    // Output type buttons (0 - separate document, 1 - this document)
    outputMode = options.getOutputType();
    // A stored mode 1 becomes 0 when the parent's output level is 1, the same case that disables
    // the This Document button. Mode 1 is therefore not shown with its button disabled.
    int parentType = options.getParent().getTemplateContext().getOutputLevel();
    if (outputMode == 1
        && parentType == 1)
    {
      outputMode = 0;
    }
    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
    ButtonGroup group = new ButtonGroup();
    thisDocButton = new JRadioButton("This Document", (outputMode == 1));
    thisDocButton.addActionListener(this);
    thisDocButton.setEnabled(parentType != 1);
    group.add(thisDocButton);
    buttonPanel.add(thisDocButton);
    separateDocButton = new JRadioButton("Separate Document", (outputMode == 0));
    separateDocButton.addActionListener(this);
    separateDocButton.setEnabled(options.getParent().getType() == 6);
    group.add(separateDocButton);
    buttonPanel.add(separateDocButton);
    JPanel topPanel = new JPanel(new BorderLayout(6, 0));
    topPanel.setBorder(new EmptyBorder(8, 3, 4, 2));
    topPanel.add(new JLabel("Output into:"), BorderLayout.WEST);
    topPanel.add(buttonPanel, BorderLayout.CENTER);
    add(topPanel, BorderLayout.NORTH);
    // The strut gives the panel a preferred height of at least 350 pixels.
    add(Box.createVerticalStrut(350), BorderLayout.EAST);
    fileSettingsPanel = new OutputFilePanel(this);
    fileSettingsPanel.setEnabled((outputMode == 0));
    addTab(fileSettingsPanel);
    associatedPanel = new AssociatedFilesPanel(this);
    addTab(associatedPanel, (outputMode == 1));
  }

  @Override
  public final String getTabName()
  {
    return "03101507";
  }

  // Events

  @Override
  public final void actionPerformed(ActionEvent event)
  {
    Object target;
    if ((target = event.getSource()) == thisDocButton)
    {
      outputMode = 1;
      // Disables the file tab and brings the associated files tab forward before the page is
      // notified with true.
      fileSettingsPanel.setEnabled(false);
      associatedPanel.select();
      thisDocButton.requestFocus();
      associatedPanel.setEnabledByMode(outputMode);
      parent.fireEvent("direct_output", Boolean.TRUE);
      return;
    }
    if (target == separateDocButton)
    {
      outputMode = 0;
      fileSettingsPanel.setEnabled(true);
      associatedPanel.setEnabledByMode(outputMode);
      parent.fireEvent("direct_output", Boolean.FALSE);
      return;
    }
    super.actionPerformed(event);
  }

  // Overrides

  @Override
  public final void tabSelected()
  {
    // Re-announces separate-document output when this tab is shown, firing through this panel's
    // own fireEvent rather than the page's.
    if (separateDocButton.isSelected())
      fireEvent("direct_output", Boolean.FALSE);
  }

  // Page Support Methods

  @Override
  public final boolean hasChanged()
  {
    boolean changed = false;
    if (outputMode != options.getOutputType())
    {
      // Writing the mode here makes hasChanged apply the change as well as report it;
      // super.hasChanged is consulted afterwards either way.
      options.setOutputType(outputMode);
      changed = true;
    }
    if (super.hasChanged())
      changed = true;
    return changed;
  }

  // Settings

  @Override
  public final void copySettings()
  {
    IntHashMap settings = new IntHashMap();
    // The map is stored in the clipboard under this tab's name before being filled; key 0 carries
    // the mode, then super.copySettings runs.
    app.getClipboard().putProperty(getTabName(), settings);
    settings.putInt(0, outputMode);
    super.copySettings();
  }

  @Override
  public final boolean canPaste()
  {
    return app.getClipboard().hasProperty(getTabName());
  }

  @Override
  public final void pasteSettings()
  {
    IntHashMap settings;
    // Nothing happens unless the clipboard holds this tab's entry and app.confirmAddedValues
    // agrees.
    if ((settings = (IntHashMap) app.getClipboard().getProperty(getTabName())) != null && app.confirmAddedValues())
    {
      outputMode = settings.getInt(0);
      // Replays the button handlers' steps because setSelected fires no action event. A mode other
      // than 0 or 1 skips them but still pastes the child settings.
      switch (outputMode)
      {
      case 0:
        separateDocButton.setSelected(true);
        fileSettingsPanel.setEnabled(true);
        associatedPanel.setEnabledByMode(outputMode);
        parent.fireEvent("direct_output", Boolean.FALSE);
        break;
      case 1:
        thisDocButton.setSelected(true);
        fileSettingsPanel.setEnabled(false);
        associatedPanel.select();
        associatedPanel.setEnabledByMode(outputMode);
        parent.fireEvent("direct_output", Boolean.TRUE);
        break;
      }
      super.pasteSettings();
    }
  }

  // Default Settings

  @Override
  public final void resetSettings()
  {
    // The default is output into this document, applied only when its button is enabled; otherwise
    // the mode stays before the children reset.
    if (outputMode != 1 && thisDocButton.isEnabled())
    {
      outputMode = 1;
      thisDocButton.setSelected(true);
      fileSettingsPanel.setEnabled(false);
      associatedPanel.select();
      associatedPanel.setEnabledByMode(outputMode);
      parent.fireEvent("direct_output", Boolean.TRUE);
    }
    super.resetSettings();
  }

  @Override
  public final boolean hasSettings()
  {
    // False only when the children report no settings and this document, the default, is selected.
    if (!super.hasSettings() && thisDocButton.isSelected())
      return false;
    return true;
  }

  private TemplateSettingsPage parent;
  /**
   * Package-private so OutputFilePanel and AssociatedFilesPanel can read it from their owner.
   */
  OutputDirective options;

  private OutputFilePanel fileSettingsPanel;
  private AssociatedFilesPanel associatedPanel;

  private int outputMode;
  private JRadioButton thisDocButton;
  private JRadioButton separateDocButton;
}
