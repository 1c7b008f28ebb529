/*
 * Scope panel that collects elements by a location rule built from the chosen target type and two
 * check boxes. The constructor restores the boxes from the first step of the element's first rule.
 * Each action then rebuilds a one-step rule through buildRule and shows its text in a read-only
 * area. applyTargetType builds the same rule again and writes it to the element only when it
 * differs from the stored rules. onChooserChanged sets the chooser's dialog mode to match the
 * boxes before the dialog opens.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.UnionType;
import xyz.sellevia.lpath.AxisStep;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.lpath.LocationStep;
import xyz.sellevia.tree.ContextDialogModes;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

public final class LocationRulePanel extends ScopePanel
{
  LocationRulePanel(IterationScopePanel host)
  {
   super(host);
   
   Box layout = Box.createVerticalBox();
   
   JPanel p0 = createElementTypePanel();
   layout.add(p0);
   
   includeDescendants = new JCheckBox("Include Descendants");
   includeDescendants.addActionListener(this);
   
   includeSelf = new JCheckBox("Include Self");
   includeSelf.addActionListener(this);
   
   JPanel optionsPanel = new JPanel(new BorderLayout(8, 0));
   optionsPanel.setBorder(SwingUtils.createTitledBorder("Options", 0, 3, 3, 2));
   optionsPanel.add(includeDescendants, BorderLayout.WEST);
   optionsPanel.add(includeSelf, BorderLayout.CENTER);
  
   layout.add(optionsPanel);

   setLayout(new BorderLayout());
   add(layout, BorderLayout.NORTH);
   
   resultArea = new JTextArea();
   resultArea.setRows(3);
   resultArea.setLineWrap(true);
   resultArea.setWrapStyleWord(true);
   resultArea.setEditable(false);
   resultArea.setFont(document.config.monoFont);
   
   JPanel p2 = new JPanel(new BorderLayout());
   p2.setBorder(SwingUtils.createTitledBorder("Result Rule", 0, 2, 3, 2));
   
   p2.add(new JScrollPane(resultArea), BorderLayout.CENTER);
   add(p2, BorderLayout.CENTER);
   
   // restore the check boxes from the options of the first step of the current rule
   LocationRule[] rules = template.getRules();
   // With no rules or no steps, step stays null and both boxes keep their unchecked default.
   LocationStep[] steps = rules != null && rules.length > 0 ? rules[0].getPredicate().getSteps() : null;
   LocationStep step = steps != null && steps.length > 0 ? steps[0] : null;
   
   if(step != null) {
    // Option bit 1 turns on Include Self and bit 4 turns on Include Descendants; other bits are
    // ignored here.
    int option = step.getOptions();
    if((option & 1) != 0) {
     includeSelf.setSelected(true);
    }
    if((option & 4) != 0) {
     includeDescendants.setSelected(true);
    }
   }
   
   updateResultText();
  }
  
  // indexed by: 1 if self included + 2 if descendants included
  private static int[] ruleCodes = { 2, 3, 4, 5 };
  
  private JCheckBox includeDescendants;
  private JCheckBox includeSelf;
  
  private JTextArea resultArea;
  
  private LocationRule buildRule()
  {
   int flag = 0;
   if(includeSelf.isSelected()) flag++;
   if(includeDescendants.isSelected()) flag += 2;
   
   int lsaMode = ruleCodes[flag];

   // Context types stay null when there is no target type or it is primary. A non-primary hidden
   // type is taken as a union and contributes its members; any other non-primary type contributes
   // its selfArray.
   Element2[] contextElements = null;
   if(elementType != null) {
    if(!elementType.isPrimary()) {
     if(elementType.isHidden()) {
      contextElements = ((UnionType)elementType).getMembers();
     } else {
      contextElements = elementType.selfArray;
     }
    }
   }
   
   DsmSchema dsm = scope.getApp().getDsm();
   LocationRule rule = new LocationRule(
     dsm, new LocationPath(
       new AxisStep(dsm, lsaMode, contextElements)));
   
   return rule;
  }
  
  private void updateResultText()
  {
   LocationRule rule = buildRule();
   AxisStep step = (AxisStep)rule.getPredicate().getSteps()[0];
   
   StringBuffer buffer = new StringBuffer();
   
   buffer.append("* -> ");
   buffer.append(LocationStep.axisName(step.getOptions())).append("::");
   // Shows ??? when the step has no context types and the target type is missing or not primary.
   // Otherwise the types are formatted by formatNodes, passing 6.
   if(step.getContextTypes().length <= 0
     && (elementType == null || !elementType.isPrimary())) {
    buffer.append("???");
   }else {
    buffer.append(LocationPath.formatNodes(step.getContextTypes(), 6));
   }
   
   resultArea.setText(buffer.toString());
   resultArea.setCaretPosition(0);
  }
  
  /**
   * Called by the chooser just before its dialog opens. With descendants it picks a descendant
   * mode at level 3, otherwise a child mode at level 2, each with or without self as Include Self
   * says.
   */
  protected final void onChooserChanged()
  {
   if(includeDescendants.isSelected()) {
    elementTypeChooser.setTypeIndex(includeSelf.isSelected() ? ContextDialogModes.DESCENDANTS_AND_SELF : ContextDialogModes.DESCENDANTS);
    elementTypeChooser.setLevel(3);
   } else {
    elementTypeChooser.setTypeIndex(includeSelf.isSelected() ? ContextDialogModes.CHILDREN_AND_SELF : ContextDialogModes.CHILDREN);
    elementTypeChooser.setLevel(2);
   }
  }
  
  /**
   * The superclass handles chooser events, and the check boxes also arrive here; in both cases the
   * result text is rebuilt.
   */
  public final void actionPerformed(ActionEvent ev)
  {
   super.actionPerformed(ev);
   
   updateResultText();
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
   
   // Arrays.equals compares the rules element by element, so an equal rebuilt rule leaves the
   // element and the document's modified mark untouched.
   LocationRule[] backupRules = new LocationRule[] { buildRule() };
   
   if(!Arrays.equals(backupRules, template.getRules())) {
    template.setRules(backupRules);
    document.markModified();
    isModified = true;
   }
   
   return isModified;
  }
  
  private final static int IH_CONTEXT_RULE_SELF_K0 = 100;
  private final static int IH_CONTEXT_RULE_DESC_K1 = 101;
  
  protected final void saveState(IntHashMap map)
  {
   super.saveState(map);
   
   map.putBoolean(IH_CONTEXT_RULE_SELF_K0, includeSelf.isSelected());
   map.putBoolean(IH_CONTEXT_RULE_DESC_K1, includeDescendants.isSelected());
  }
  
  protected final void loadState(IntHashMap map)
  {
   super.loadState(map);
   
   includeSelf.setSelected(map.getBoolean(IH_CONTEXT_RULE_SELF_K0));
   includeDescendants.setSelected(map.getBoolean(IH_CONTEXT_RULE_DESC_K1));
   
   updateResultText();
  }
  
  protected final void resetState()
  {
   super.resetState();
   
   includeSelf.setSelected(false);
   includeDescendants.setSelected(false);
   
   updateResultText();
  }
  
  protected final boolean hasTargetType()
  {
   if(super.hasTargetType()
     || includeSelf.isSelected() || includeDescendants.isSelected()) {
    return true;
   }
   
   return false;
  }
}
