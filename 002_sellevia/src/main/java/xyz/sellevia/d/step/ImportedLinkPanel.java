/*
 * Lets the user keep a list of location rules in a list model that holds copies of the template's
 * rules. Add, Edit, Remove and a double-click all work on that model. Each rule is built or
 * changed in a LocationRuleDialog, and a rule from a cancelled dialog is dropped. applyTargetType
 * compares the model with the template's rules and writes them back only when they differ, marking
 * the document modified. saveState and loadState keep the rule array under key 200.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.lpath.AxisStep;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.renderer.BaseDialog;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
 * Card for advanced location rules: a list of location rules, each edited in a
 * LocationRuleDialog.
 */
public final class ImportedLinkPanel extends ScopePanel
{
 ImportedLinkPanel(IterationScopePanel parent)
 {
  super(parent);
  
  setLayout(new BorderLayout());
  
  JPanel p0 = createElementTypePanel();
  add(p0, BorderLayout.NORTH);
  
  ruleList = new JList(rules);
  ruleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  ruleList.setFont(document.config.monoFont);
  // A double-click edits the selected rule, the same as the Edit button.
  ruleList.addMouseListener(new MouseAdapter() {
   public void mouseClicked(MouseEvent e) {
    if(e.getClickCount() > 1) editRule();
   }
  });
  
  addButton = new JButton("Add...");
  editButton = new JButton("Edit...");
  removeButton = new JButton("Remove");
  // The panel handles its own buttons, and actionPerformed hands every event to the superclass
  // first.
  addButton.addActionListener(this);
  editButton.addActionListener(this);
  removeButton.addActionListener(this);
  
  JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
  buttons.add(addButton);
  buttons.add(editButton);
  buttons.add(removeButton);
  
  JPanel p1 = new JPanel(new BorderLayout(6, 0));
  p1.setBorder(SwingUtils.createTitledBorder("Location Rules", 0, 2, 3, 2));
  p1.add(new JScrollPane(ruleList), BorderLayout.CENTER);
  p1.add(SwingUtils.createPanelWithGlue(buttons, BorderLayout.NORTH), BorderLayout.EAST);
  add(p1, BorderLayout.CENTER);
  
  add(Box.createVerticalStrut(310), BorderLayout.EAST);
  
  // The list starts from copies of the template's rules.
  setRules(template.getRules());
 }
 
 private DefaultListModel rules = new DefaultListModel();
 private JList ruleList;
 private JButton addButton;
 private JButton editButton;
 private JButton removeButton;
 
 /**
  * Shows copies of the given rules, so the template's rules change only in applyTargetType.
  */
 private void setRules(LocationRule[] array)
 {
  rules.clear();
  // A null array leaves the list empty.
  if(array != null) {
   for(int i = 0; i < array.length; i++)
    rules.addElement(array[i].clone());
  }
 }
 
 private LocationRule[] getRules()
 {
  // Returns a new array in list order, so later list edits do not change an array already handed
  // out.
  LocationRule[] array = new LocationRule[rules.size()];
  rules.copyInto(array);
  return array;
 }
 
 private LocationRule showRuleDialog(LocationRule rule)
 {
  LocationRuleDialog dialog = new LocationRuleDialog(
    (BaseDialog)SwingUtils.getParentDialog(this),
    document.getDsm().getAnyElement(), rule, getContextElement());
  dialog.show();
  // Only a confirmed dialog produces a rule, taken from fireDoneEvent; otherwise null is returned
  // and callers leave the list unchanged.
  return dialog.isConfirmed() ? dialog.fireDoneEvent() : null;
 }
 
 private void addRule()
 {
  DsmSchema dsm = document.getDsm();
  LocationRule rule = showRuleDialog(
    new LocationRule(dsm, new LocationPath(new AxisStep(dsm, 2, null))));
  if(rule != null) {
   rules.addElement(rule);
   // The new rule is appended and selected.
   ruleList.setSelectedIndex(rules.size() - 1);
  }
 }
 
 private void editRule()
 {
  int i = ruleList.getSelectedIndex();
  // With no selection, Edit does nothing.
  if(i < 0) return;
  LocationRule rule = showRuleDialog((LocationRule)rules.get(i));
  // The edited rule replaces the old one at the same index.
  if(rule != null) rules.set(i, rule);
 }
 
 public void actionPerformed(ActionEvent ev)
 {
  super.actionPerformed(ev);
  
  Object src = ev.getSource();
  if(src == addButton) {
   addRule();
  } else if(src == editButton) {
   editRule();
  } else if(src == removeButton) {
   int i = ruleList.getSelectedIndex();
   // Remove does nothing when no rule is selected.
   if(i >= 0) rules.remove(i);
  }
 }
 
 final boolean checkInput()
 {
  return confirmNoTargetType();
 }
 
 final boolean applyTargetType()
 {
  boolean isModified = false;
  
  if(super.applyTargetType()) {
   isModified = true;
  }
  
  LocationRule[] array = getRules();
  // Arrays.equals compares the rules pairwise with their equals, so an unchanged list leaves both
  // the template and the document's modified state alone.
  if(!Arrays.equals(array, template.getRules())) {
   template.setRules(array);
   document.markModified();
   isModified = true;
  }
  
  return isModified;
 }
 
 private final static int IH_RULES = 200;
 
 protected final void saveState(IntHashMap map)
 {
  super.saveState(map);
  
  map.put(IH_RULES, getRules());
 }
 
 protected final void loadState(IntHashMap map)
 {
  super.loadState(map);
  
  // Restored rules pass through setRules and are cloned again, and a null entry gives an empty
  // list.
  setRules((LocationRule[])map.get(IH_RULES));
 }
 
 protected final void resetState()
 {
  super.resetState();
  
  // Only the list is cleared; the template keeps its rules until applyTargetType runs.
  rules.clear();
 }
 
 protected final boolean hasTargetType()
 {
  if(super.hasTargetType() || !rules.isEmpty()) {
   return true;
  }
  
  return false;
 }
}
