/*
 * Scope panel that collects a sequence from a first-element expression and an expression for each
 * subsequent element, placed next to the target type chooser. The first expression is evaluated
 * against the context element and follows context changes through updateChooser. The second always
 * uses any element of the schema. Both expressions take part in validation, applying, saved state
 * and the has-settings check, alongside the target type.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

public final class SequencePanel extends ScopePanel
{
 SequencePanel(IterationScopePanel parent)
 {
  super(parent);
  
  setLayout(new BorderLayout());
  
  JPanel p0 = createElementTypePanel();
  add(p0, BorderLayout.NORTH);
  
  firstExpression = new ExprEditor(document, template.getFirstElementExpr());
  firstExpression.setTextRows(2);
  firstExpression.setScrollable(false);
  firstExpression.setNoResultWarning(
    "Expression for First Element must be specified !");
  firstExpression.setExpressionContext(getContextElement());
  
  secondExpression = new ExprEditor(document, template.getSubsequentElementExpr());
  secondExpression.setTextRows(2);
  secondExpression.setScrollable(false);
  secondExpression.setExpressionContext(document.getDsm().getAnyElement());
  
  JPanel p1 = new JPanel(new BorderLayout());
  p1.setBorder(SwingUtils.createTitledBorder("Sequence Settings", 0, 2, 3, 2));
  
  Component p3 = SwingUtils.createHalfSplitPane((Component)firstExpression, (Component)secondExpression);
  p1.add(p3, BorderLayout.CENTER);
  
  add(p1, BorderLayout.CENTER);
  
  add(Box.createVerticalStrut(310), BorderLayout.EAST);
 }
 
 private ExprEditor firstExpression;
 private ExprEditor secondExpression;

 @Override
 protected final void updateChooser(Element2 context)
 {
  super.updateChooser(context);
  
  firstExpression.setExpressionContext(context);
 }
 
 /**
  * Checks run in order and stop at the first refusal: the target type confirmation, then the first
  * expression, then the second.
  */
 final boolean checkInput()
 {
  if(!confirmNoTargetType()) return false;
  
  if(!firstExpression.validateForSave()) {
   return false;
  }
  
  if(!secondExpression.validateForSave()) {
   return false;
  }
  
  return true;
 }
 
 /**
  * Each step is called even after an earlier one reports a change, so all three edits are applied
  * in one pass.
  */
 final boolean applyTargetType()
 {
  boolean ret = false;
  
  if(super.applyTargetType()) {
   ret = true;
  }
  
  if(firstExpression.updatePattern()) {
   ret = true;
  }
  
  if(secondExpression.updatePattern()) {
   ret = true;
  }
  
  return ret;
 }
 
 /**
  * Keys 300 and 301 hold the two expression texts, next to the base panel's key.
  */
 protected final void saveState(IntHashMap map)
 {
  super.saveState(map);
  
  map.put(300, firstExpression.getExpression());
  map.put(301, secondExpression.getExpression());
 }
 
 protected final void loadState(IntHashMap map)
 {
  super.loadState(map);
  
  firstExpression.setExpression(map.getString(300));
  secondExpression.setExpression(map.getString(301));
 }
 
 protected final void resetState()
 {
  super.resetState();
  
  firstExpression.setExpression(null);
  secondExpression.setExpression(null);
 }
 
 protected final boolean hasTargetType()
 {
  if(super.hasTargetType()
    || firstExpression.hasContent()
    || secondExpression.hasContent()
    ) {
   return true;
  }
  
  return false;
 }
}
