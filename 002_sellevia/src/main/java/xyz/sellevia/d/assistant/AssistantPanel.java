/*
 * Abstract base for the tab panels of the Expression Assistant. The constructor wraps the panel in
 * a section border around empty padding of the four given insets. It also stores the owning
 * ReferenceTreePanel, that panel's context frame and the frame's DSM. Subclasses report a title
 * and whether they are available; AssistantNode uses both for source checks and source names.
 */
package xyz.sellevia.d.assistant;

/**
 * A tab panel of the Expression Assistant.
 */
public abstract class AssistantPanel
    extends javax.swing.JPanel {
  
  protected xyz.sellevia.d.assistant.ReferenceTreePanel owner;
  protected xyz.sellevia.ui.TemplateFrame model;
  protected xyz.sellevia.dsm.DsmSchema context;
  protected javax.swing.Icon icon;
  
  public AssistantPanel(
      xyz.sellevia.d.assistant.ReferenceTreePanel owner,
      int top, int left, int bottom, int right)
  {
    super(new java.awt.BorderLayout());
    
    javax.swing.border.EmptyBorder eb =
      new javax.swing.border.EmptyBorder(top, left, bottom, right);
    
    javax.swing.border.CompoundBorder cb =
      new javax.swing.border.CompoundBorder(
        new xyz.sellevia.renderer.SectionBorder(), eb);
    setBorder(cb);
    
    this.owner = owner;
    // The owner's context must already be set, because getDsm is called on it right away.
    model = owner.context;
    context = model.getDsm();
  }
  
  protected final xyz.sellevia.renderer.BaseDialog getOwnerDialog() {
    // Casts whatever dialog encloses this panel to BaseDialog.
    return (xyz.sellevia.renderer.BaseDialog)
      xyz.sellevia.util.SwingUtils.getParentDialog((java.awt.Component) this);
  }
  
  final javax.swing.Icon getIcon() {
    return icon;
  }
  
  protected abstract boolean isAvailable();
  
  protected abstract String getTitle();
  
  /**
   * Selectable unless a subclass overrides this.
   */
  protected boolean isSelectable() {
    return true;
  }
}
