/*
 * Lets the user pick one attribute of the target element as the sort key, and turns that choice
 * back into a key. The constructor reads the element's current sorting key, seeds the options
 * panel with it and preselects the matching attribute in the table. After that, each selection in
 * the table calls updateKeyType through valueChanged. buildSortKey later builds a new key from the
 * selection. saveState, loadState, reset and isModified extend the superclass versions with the
 * selected attribute, which is stored under its own key.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.SortKey;
import xyz.sellevia.generator.AbstractSortKey;
import xyz.sellevia.generator.SortKeyList;
import xyz.sellevia.lpath.AttributeStep;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationStep;
import xyz.sellevia.renderer.AttributeTablePanel;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

public final class AttributePanel extends SortModePanel
 implements ListSelectionListener
{
 AttributePanel(SortingPanel owner)
 {
  super(owner);
  
  SortKey key = null;
  boolean unique = false;
  
  AbstractSortKey unit;
  // Takes either a single SortKey or the first key of a SortKeyList, along with its unique flag.
  // Otherwise an empty-path key is used, so key is never null below.
  if((unit = element.getSortingKey()) instanceof SortKey) {
   key = (SortKey)unit;
   unique = unit.isUnique();
  }else if(unit instanceof SortKeyList) {
   key = ((SortKeyList)unit).first();
   unique = unit.isUnique();
  }
  if(key == null) {
   key = new SortKey(new LocationPath[0]);
  }
  
  attributeList = new AttributeTablePanel(getTarget(), 2);
  
  attributeList.setBorder(BorderFactory.createCompoundBorder(
    BorderFactory.createEmptyBorder(0, 1, 0, 0),
    SwingUtils.createTitledBorder("Selected Attribute", 0, 2, 3, 2)));
  
  attributeList.addSelectionListener(this);
  
  add(attributeList, BorderLayout.CENTER);
  
  JPanel p2 = new JPanel(new BorderLayout());
  
  Component p3 = createKeyTypePanel(8, 4, 5, 3);
  
  p2.add(p3, BorderLayout.NORTH);
  
  optionsPanel = new SortOptionsPanel(this, key, unique);
  
  p2.add(optionsPanel, BorderLayout.SOUTH);
  
  add(p2, BorderLayout.SOUTH);
  
  // preselect the attribute of the first attribute step found in the key's paths
  if(key.getMode() == 2) {
   Element2 reference = getTarget();
   LocationPath[] patterns = key.getPathSteps();
   for(int k = 0; k < patterns.length; k++) {
    LocationPath pattern = patterns[k];
    
    LocationStep start;
    if((start = pattern.firstStep())
      instanceof AttributeStep) {
     String name = ((AttributeStep)start).getAttributeName();
     AttributeDef definition = reference != null ? reference.getAttribute(name) : null;
     if(definition != null) {
      attributeList.selectItem(definition);
      break;
     }
     attributeList.selectName(name); 
     break;
    }
   }
  }
 }
 
 private AttributeTablePanel attributeList;
 
 /**
  * Returns null when no attribute is selected, so callers get no key rather than an empty one.
  * Otherwise the key holds a single path of one attribute step for the selected name, with the
  * options panel's settings applied.
  */
 final AbstractSortKey buildSortKey()
 {
  String name;
  if((name = attributeList.getSelectedName()) == null) {
   return null;
  }
  
  SortKey key = new SortKey(new LocationPath(new AttributeStep(parent.getApp().getDsm(), name)));
  if(optionsPanel != null) {
   optionsPanel.applyTo(key);
  }
  
  return key;
 }
 
 final void targetChanged()
 {
  attributeList.setElement(getTarget());
  
  updateKeyType();
 }
 
 public final void valueChanged(ListSelectionEvent lse)
 {
  updateKeyType();
 }
 
 /**
  * Asks for confirmation only when the table has attributes but none is selected; an empty table,
  * or any selection, passes without a dialog.
  */
 final boolean isInputValid()
 {
  if(attributeList.getItemCount() > 0
    && !attributeList.hasSelection()) {
   String msg = StringUtil.format(
     "%1%\n\nThe template with such a setting may not work properly!\nWould you like to save it anyway?", "No Attribute selected !");
   return ComponentUtil.requestConfirmation(attributeList, msg);
  }
  
  return true;
 }
 
 private final static int IH_ATTRIBUTE_PANEL = 200;
 
 protected final void saveState(IntHashMap map)
 {
  super.saveState(map);
  
  map.put(IH_ATTRIBUTE_PANEL, attributeList.getSelectedItem());
 }
 
 protected final void loadState(IntHashMap map)
 {
  super.loadState(map);

  // Restores the stored selection, then refreshes the key type for it.
  attributeList.selectItem((AttributeDef)map.get(IH_ATTRIBUTE_PANEL));
  updateKeyType();
 }
 
 protected final void reset()
 {
  super.reset();
  
  attributeList.clearSelection();
  
  updateKeyType();
 }
 
 protected final boolean isModified()
 {
  if(super.isModified() 
    || attributeList.hasSelection()
    ) {
   return true;
  }
  
  return false;
 }
}
