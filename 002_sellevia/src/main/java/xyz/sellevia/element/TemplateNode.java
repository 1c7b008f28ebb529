/*
 * Base for template elements placed inside an area group. It records that parent, derives its
 * category from the parent's depth, and reads margins, padding, visibility and subtype id from its
 * property body. setParentSection is the only place the parent is set, and it also sets the parent
 * context. getIndexInParent dereferences the parent, so it needs setParentSection to have run
 * first.
 */
package xyz.sellevia.element;

import xyz.sellevia.dsm.Element2;

public abstract class TemplateNode extends TemplateElement {
  
  /**
   * Stays null until setParentSection runs; while it is null, getCategory reports 2.
   */
  private AreaGroup parent = null;
  // === common node properties === 
  
  public TemplateNode() {}
  
  protected TemplateNode(TemplateNode base) {
    super(base);
  }
  
  public final int getIndexInParent() {
    // Uses the list's indexOf, so the result is -1 if this node is not among the parent's
    // children.
    return parent.getChildren().indexOf(this);
  }

  public FloatPadding getMargins() {
    return FloatPadding.create(body, ElementProperties.paragraphMarginIds);
  }

  public boolean storeMargins(FloatPadding margins) {
    return margins.store(body, ElementProperties.paragraphMarginIds);
  }

  public final FloatPadding getPadding() {
    return FloatPadding.create(body, ElementProperties.paragraphPaddingIds);
  }

  public final boolean storePadding(FloatPadding padding) {
    return padding.store(body, ElementProperties.paragraphPaddingIds);
  }
  
  public int getVisibility() { return body.getInt(67108867); }
  
  // === Node methods ====
  
  @Override public abstract int getType();

  @Override
  public abstract TemplateElement copy();
  
  @Override
  public final void setParentSection(Section parent) {
    // The cast requires an AreaGroup; any other section throws ClassCastException.
    this.parent = (AreaGroup)parent;
    setParentContext(parent);
  }

  @Override
  public final Section getParentSection() { return this.parent; }
  
  @Override
  public final int getCategory() { return parent != null ? parent.getDepth() : 2; }
  
  @Override
  public final int getSubtypeId() { return body.getInt(1946157056); }
  
  @Override
  public int getDepth() { return 0; }
  
  @Override public void onAttached() {}

  @Override
  public final boolean acceptsElementType(Element2 type) { return true; }
}
