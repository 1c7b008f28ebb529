/*
 * Scope page in which one attribute of the current scope element is picked in an
 * AttributeTablePanel. The spec's attribute is preselected, by reference when it has one and
 * otherwise by name. applyChanges writes the choice back to the spec.
 */
package xyz.sellevia.iteration;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.renderer.AttributeTablePanel;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;

final class AttributeSelectPanel extends BasePanel
{
  AttributeSelectPanel (IterationScopePanel owner)
  {
    super (owner);
    add (this.attributeChooser, "Center");
    
    final AttributeDef attrRef = this.spec.getAttrRef();
    if (attrRef != null)
      this.attributeChooser.selectItem(attrRef);
    else 
      this.attributeChooser.selectName(this.spec.getAttrName());
  }

  @Override
  protected final void setContext ()
  {
    this.attributeChooser.setElement(this.getScope());
  }

  @Override
  final boolean verify ()
  {
    final AttributeDef item = this.attributeChooser.getSelectedItem();
    if (item == null)
    {
      // With no attribute chosen, the page still passes if the user confirms saving; declining
      // blocks validation.
      return ComponentUtil.requestConfirmation(this.attributeChooser, StringUtil.format("%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", 
          "No Attribute selected !"));
    }
    return true;
  }

  @Override
  final boolean applyChanges ()
  {
    boolean modified = false;
    final AttributeDef item = this.attributeChooser.getSelectedItem();
    // Only a different reference counts as a modification. With nothing selected, the chooser's
    // name is stored in the spec and false is returned.
    if (item != null)
    {
      if (item != this.spec.getAttrRef())
      {
        this.spec.setAttrRef (item);
        modified = true;
      }
    }
    else
      this.spec.setAttrName( this.attributeChooser.getSelectedName());
    return modified;
  }

  @Override
  protected final void writeSettings (final IntHashMap n)
  {
    // Key 300 shares one map with the scope panel's keys 0 and 1 and the options page's keys 101
    // and 102.
    n.put(300, this.attributeChooser.getSelectedItem());
  }

  @Override
  protected final void readSettings (final IntHashMap n)
  {
    this.attributeChooser.selectItem((AttributeDef) n.get(300));
  }

  @Override
  protected final void reset ()
  {
    this.attributeChooser.clearSelection();
  }

  @Override
  protected final boolean isModified()
  {
    return this.attributeChooser.hasSelection();
  }

  /**
   * This initializer runs after BasePanel's constructor has set the owner, which getScope needs.
   */
  private AttributeTablePanel attributeChooser = new AttributeTablePanel(this.getScope (), 2);
}
