/*
 * Edits how a for-each element collects the elements it iterates: a combo box picks one collecting
 * method and a card layout shows the matching scope panel. Three parallel structures stay in step
 * by index: combo item i, scopeCodes[i] and panels[i], and each card is named by its code as a
 * string. Switching methods, reading settings or resetting fires a target_et event with the shown
 * panel's element type, then calls onActivated. Each context_et event is passed on to every panel.
 * hasChanged writes the chosen code back to the element and applies only the shown panel.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.ForEachElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.IntHashMap;

// Settings panel choosing how the elements to iterate are collected;
// each collecting method has its own card panel
public final class IterationScopePanel extends SettingsPanel
 implements ActionListener
{
 ForEachElement element;
 
 public IterationScopePanel(TemplateFrame document, ForEachElement fe)
 {
  super(document);
  this.element = fe;
  this.context = fe.getContext();
  
  setGroup("Iteration Scope");
  
  setLayout(new BorderLayout());
  
  JPanel content = createContent();
  
  add(content, BorderLayout.CENTER);
 }
 
 public final String getHelpId()
 {
  return "03101515";
 }
 
 public final Dimension getPreferredSize()
 {
  Dimension size = super.getPreferredSize();
  size.width = 500;
  return size;
 }
 
 /**
  * Codes of the collecting methods in combo order; createContent maps each code to its panel
  * class. For example, code 7 gives combo index 2, card "7" and a SequencePanel.
  */
 private int[] scopeCodes = { 5, 6, 7, 8 };
 
 private ScopePanel[] panels; // indexed like the combo items
 
 private JComboBox scopeCombo;
 private CardLayout cardLayout;
 private JPanel cardPanel;
 
 private JPanel createContent()
 {
  int lastScope = element.getScope();
  
  JComboBox cb = new JComboBox();
  
  // j ends as the combo index whose code equals the element's current scope, and that index also
  // picks the panel activated below.
  int j = -1;
  for(int i = 0; i < scopeCodes.length; i++) {
   int code;
   cb.addItem(" " + Constants.attrSelectionLabels[code = scopeCodes[i]] + " ");
   if(code == lastScope) j = i;
  }
  cb.setSelectedIndex(j);
  
  cb.addActionListener(this);
  
  scopeCombo = cb;
  
  cardLayout = new CardLayout();
  
  JPanel p = new JPanel(cardLayout);
  
  panels = new ScopePanel[scopeCodes.length];
  for(int i = 0; i < scopeCodes.length; i++) {
   int code;
   ScopePanel t = null;
   switch(code = scopeCodes[i]) {
    case 5: t = new LocationRulePanel(this); break;
    case 6: t = new ImportedLinkPanel(this); break;
    case 7: t = new SequencePanel(this); break;
    case 8: t = new ElementSetPanel(this); break;
   }
   
   panels[i] = t;
   
   p.add(t, String.valueOf(code));
  }
  cardLayout.show(p, String.valueOf(lastScope));
  panels[j].onActivated();
  
  this.cardPanel = p;
  
  JPanel scopePanel = new JPanel(new BorderLayout(8, 0));
  scopePanel.setBorder(BorderFactory.createEmptyBorder(6,4,2,2));
  scopePanel.add(new JLabel("Element Collecting Method:"), BorderLayout.WEST);
  scopePanel.add(cb, BorderLayout.CENTER);
  
  JPanel content = new JPanel(new BorderLayout());
  content.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
  
  content.add(scopePanel, BorderLayout.NORTH);
  content.add(p, BorderLayout.CENTER);
  
  return content;
 }
 
 public void actionPerformed(ActionEvent ev)
 {
  Object src;
  if((src = ev.getSource()) == scopeCombo) {
   int i = scopeCombo.getSelectedIndex();
   fireEvent("target_et", panels[i].elementType);
   cardLayout.show(cardPanel, String.valueOf(scopeCodes[i]));
   panels[i].onActivated();
   return;
  }
  
  super.actionPerformed(ev);
 }

 // ++++ Events Transmitters and Receptors
 
 protected final void handleEvent(String eventKey, Object newValue, Object oldValue)
 {
  // the context element type changed: pass it on to all scope panels
  if(eventKey == "context_et") {
   context = (Element2)newValue;
   // A null context falls back to any element of the schema, so the panels' choosers always
   // receive an element.
   if(context == null) {
    context = app.getDsm().getAnyElement();
   }
   int i = panels.length;
   while(--i >= 0) {
    panels[i].updateChooser(context);
   }
   return;
  }
 }
 
 public final boolean validatePage()
 {
  int i = scopeCombo.getSelectedIndex();
  return panels[i].checkInput();
 }
 
 /**
  * Only the shown panel's target type and settings are applied; panels for the other methods keep
  * their edits unapplied. Returns true if either the scope code or that panel's settings changed.
  */
 public final boolean hasChanged()
 {
  boolean modified = false;
  
  int i = scopeCombo.getSelectedIndex();
  int r;
  if((r = scopeCodes[i]) != element.getScope()) {
   element.setScope(r);
   modified = true;
  }
  
  if(panels[i].applyTargetType()) {
   modified = true;
  }
  
  return modified;
 }
 
 /**
  * Key 0 holds the selected scope code, and the selected panel then adds its own keys.
  * readSettings reads key 0 first to know which panel loads the rest.
  */
 protected final void writeSettings(IntHashMap map)
 {
  int j = scopeCombo.getSelectedIndex();
  map.putInt(0, scopeCodes[j]);
  
  panels[j].saveState(map);
 }
 
 protected final void readSettings(IntHashMap map)
 {
  int scope = map.getInt(0);
  int j;
  // An unknown stored code leaves the current selection and every panel untouched.
  if((j = MathUtil.indexOf(scopeCodes, scope)) < 0) {
   return;
  }
  scopeCombo.setSelectedIndex(j);
  cardLayout.show(cardPanel, String.valueOf(scope));
  ScopePanel s;
  (s = panels[j]).loadState(map);
  fireEvent("target_et", s.elementType);
  s.onActivated();
 }
 
 public final void resetSettings()
 {
  scopeCombo.setSelectedIndex(0);
  cardLayout.show(cardPanel, String.valueOf(scopeCodes[0]));
  
  int i = 0; while(i < panels.length) {
   panels[i++].resetState();
  }
  
  ScopePanel first = panels[0];
  fireEvent("target_et", first.elementType);
  first.onActivated();
 }
 
 /**
  * Reports settings when a method other than the first is selected, or when any panel, shown or
  * not, has a target type or content of its own.
  */
 public final boolean hasSettings()
 {
  if(scopeCombo.getSelectedIndex() != 0) {
   return true;
  }
  
  int i = 0; while(i < panels.length) {
   if(panels[i++].hasTargetType()) return true;
  }
  
  return false;
 }
}
