package xyz.sellevia.d.step;

import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.tree.ElementSelector;

// Element type chooser that lets its scope panel adjust the dialog settings first
final class ScopeElementTypeChooser extends ElementSelector
{
 private ScopePanel owner;
 
 ScopeElementTypeChooser(
   ScopePanel owner, TemplateFrame formatter, boolean compact)
 {
  super(formatter, true);
  
  this.owner = owner;
 }
 
 @Override
 protected final void showDialog()
 {
  // Lets the owner set the dialog mode and level before the dialog opens.
  owner.onChooserChanged();
  
  super.showDialog();
 }
}
