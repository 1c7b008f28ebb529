/*
 * Base for the panels behind each collecting method. It holds the host panel, its frame and the
 * for-each element, and manages the target element type that all of them share.
 * createElementTypePanel must run before any chooser-related method, because it creates
 * elementTypeChooser and seeds elementType from the element. Every change of elementType goes
 * through setTargetElementType, which routes a target_et event to the host. Subclasses extend
 * checkInput, applyTargetType and the state methods, and most of the shown overrides start by
 * calling these versions.
 */
package xyz.sellevia.d.step;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.tree.ContextDialogModes;
import xyz.sellevia.tree.ElementSelector;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

abstract class ScopePanel extends JPanel implements ActionListener
{
 ScopePanel(IterationScopePanel parent)
 {
  scope = parent;
  document = parent.getApp();
  template = parent.element;
 }
 
 protected IterationScopePanel scope;
 protected TemplateFrame document;
 protected ForEachElement template;
 
 final Element2 getContextElement() 
 {
  return scope.getContext();
 }
 
 protected void updateChooser(Element2 context)
 {
  elementTypeChooser.setContextElement(context);
 }
 
 // ++++ Element Type Chooser ++++
 
 protected ElementSelector elementTypeChooser;
 protected Element2 elementType;
 
 protected final JPanel createElementTypePanel()
 {
  elementType = template.getTargetEt();
  
  elementTypeChooser = new ScopeElementTypeChooser(this, document, true);
  elementTypeChooser.setActionListener(this);
  elementTypeChooser.setBorder(SwingUtils.createTitledBorder("Target Element Type(s)", 0, 2, 4, 2));
  
  elementTypeChooser.setContextElement(getContextElement());
  elementTypeChooser.setElement(elementType);
  
  return elementTypeChooser;
 }
 
 protected void onChooserChanged()
 {
  elementTypeChooser.setTypeIndex(ContextDialogModes.DEFAULT);
 }
 
 protected final boolean confirmNoTargetType()
 {
  if(elementType != null) return true;
  
  String msg = StringUtil.format(
 "%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", "No Target Element Type(s) specified !");
  return ComponentUtil.requestConfirmation(elementTypeChooser, msg);
 }
 
 public void actionPerformed(ActionEvent ev)
 {
  Object src;
  if((src = ev.getSource()) == elementTypeChooser) {
   // The chooser's selection is merged into one Element2 and stored as the new target type.
   Element2 index = elementTypeChooser.combineElements();
   setTargetElementType(index);
   return;
  }
 }
 
 protected void onActivated() { }
 
 boolean checkInput()
 {
  return true;
 }
 
 boolean applyTargetType()
 {
  boolean modified = false;
  
  // The warning does not block the change: the new type is stored and reported as a modification
  // even when the element does not accept it.
  if(!MathUtil.equal(elementType, template.getTargetEt())) {
   if(!template.accepts(elementType)) {
    String msg = StringUtil.format(
      "This section contains objects incompatible with the target Element Type '%1%'", 
      elementType.toString());
    JOptionPane.showMessageDialog(this, msg, MathUtil.getTitle(), JOptionPane.WARNING_MESSAGE);
   }
   template.setTargetEt(elementType);
   modified = true;
  }
  
  return modified;
 }
 
 /**
  * Key 1000 holds the target type; subclasses use other keys in the same map.
  */
 protected void saveState(IntHashMap map)
 {
  map.put(1000, elementType);
 }
 
 protected void loadState(IntHashMap map)
 {
  Element2 type;
  // A stored type is restored only if it belongs to the current schema; otherwise the chooser and
  // the target type stay as they are.
  if((type = (Element2)map.get(1000)) != null && type.getScope() == document.getDsm()) {
   elementTypeChooser.setElement(type);
   setTargetElementType(type);
  }
 }
 
 protected void resetState()
 {
  elementTypeChooser.setElement((Element2)null);
  setTargetElementType((Element2)null);
 }
 
 protected boolean hasTargetType()
 {
  if(elementType != null) {
   return true;
  }
  
  return false;
 }
 
 // Notifies the iteration scope panel that the target element type has changed
 protected final void setTargetElementType(Element2 target)
 {
  Element2 old = elementType;
  elementType = target;
  scope.routeEvent("target_et", target, old);
 }
}
