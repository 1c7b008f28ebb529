/*
 * Shows a modal dialog around a ReferenceTreePanel that is created once and kept in
 * app.selectionHandler, then reused. When the dialog is opened from another dialog, init walks up
 * the owner chain to the nearest enclosing AssistantDialog. It then uses that dialog's panel's
 * parent panel, creating it if needed, so that a nested dialog never shows the same panel as the
 * dialog that encloses it. A nested dialog gets an insert button whose enabled state follows
 * selection validity. A top-level dialog gets only a close button and the "Copy" verb.
 * saveSettings writes the window size back into the panel so the next init can restore it.
 */
package xyz.sellevia.d.assistant;

/**
 * Dialog hosting the Expression Assistant panel.
 */
public final class AssistantDialog
    extends xyz.sellevia.renderer.BaseDialog
{
  
  /**
   * Panel shown in this dialog; a nested AssistantDialog reads it from its enclosing dialog to
   * find or create its own panel.
   */
  xyz.sellevia.d.assistant.ReferenceTreePanel assistantPanel = null;
  /**
   * Set only in the nested case; isInputValid and completeClose do nothing extra while it is null.
   */
  private javax.swing.JButton insertButton = null;
  
  public AssistantDialog(xyz.sellevia.ui.TemplateFrame frame) {
    super(frame, true, true);
    init(frame, (xyz.sellevia.dsm.Element2) null);
  }
  
  public AssistantDialog(xyz.sellevia.renderer.BaseDialog owner,
                         xyz.sellevia.dsm.Element2 prospect) {
    
    super(owner, true, true);
    
    xyz.sellevia.util.SwingUtils.setWaitCursor((java.awt.Component) owner);
    init(owner, prospect);
  }
  
  private void init(java.awt.Window owner, xyz.sellevia.dsm.Element2 prospect) {
    setTitle("Expression Assistant");
    if (app.selectionHandler == null) {
      // Created lazily once and then shared by every top-level dialog.
      app.selectionHandler = new xyz.sellevia.d.assistant.ReferenceTreePanel(app, prospect);
    }
    assistantPanel = app.selectionHandler;
    
    javax.swing.JPanel buttonBar;
    // The TemplateFrame constructor passes a frame, not a BaseDialog, so only dialogs opened from
    // another dialog take this branch.
    if (owner instanceof xyz.sellevia.renderer.BaseDialog) {
      /* a nested assistant uses the panel kept by the enclosing assistant dialog */
      while (owner != null) {
        if ((owner instanceof xyz.sellevia.d.assistant.AssistantDialog) == false) {
          owner = owner.getOwner();
        }
        else {
          xyz.sellevia.d.assistant.AssistantDialog dialog =
            (xyz.sellevia.d.assistant.AssistantDialog) owner;
          // If no enclosing AssistantDialog is found, the loop ends with owner null and
          // assistantPanel stays the shared app.selectionHandler.
          if ((assistantPanel = dialog.assistantPanel).parent == null) {
            assistantPanel.parent = new xyz.sellevia.d.assistant.ReferenceTreePanel(app, prospect);
          }
          assistantPanel = assistantPanel.parent;
          break;
        }
      }
      int[] desc = { 0x06, 0x01 };
      buttonBar = createButtonPanel(desc);
      // The insert button starts enabled only when the selected node has a source, and is kept as
      // insertButton so later validity checks can toggle it.
      selectButton.setEnabled(assistantPanel.selectedNodeHasSource());
      insertButton = selectButton;
      assistantPanel.setSelectedObject(prospect);
    }
    else {
      buttonBar = createButtonPanel(BUTTONS_CLOSE_ONLY);
      assistantPanel.setSelectedObject(prospect);
      assistantPanel.setActionVerb("Copy");
    }
    java.awt.Container content;
    (content = getContentPane()).setLayout(
      new java.awt.BorderLayout(3,3));
    content.add(assistantPanel, java.awt.BorderLayout.CENTER);
    content.add(buttonBar, java.awt.BorderLayout.SOUTH);
    
    pack();
    // A size saved by saveSettings overrides the packed size, and fitWindowSize is applied after
    // it.
    if (assistantPanel.preferredSize != null) {
      setSize(assistantPanel.preferredSize);
    }
    xyz.sellevia.util.SwingUtils.fitWindowSize(this, 740, 640, 0, 0);
    xyz.sellevia.util.SwingUtils.centerWindow(this);
  }
  
  @Override
  public final void saveSettings() {
    assistantPanel.saveDividerRatio();
    // Stored on the panel rather than the dialog, so the next dialog built on the same panel opens
    // at this size.
    assistantPanel.preferredSize = getSize();
  }
  
  /**
   * With an insert button, the input is valid only for a valid selection.
   */
  @Override
  public final boolean isInputValid() {
    boolean valid = true;
    if (insertButton != null) {
      if (assistantPanel.isSelectionValid() == false) {
        valid = false;
      }
    }
    return valid;
  }
  
  /**
   * Enables or disables the insert button from the given validity; it has no effect for a
   * close-only dialog.
   */
  final void completeClose(boolean valid) {
    if (insertButton != null) {
      insertButton.setEnabled(valid);
    }
  }
}
