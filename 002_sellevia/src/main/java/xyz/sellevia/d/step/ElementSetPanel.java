/*
 * Lets the user give the element set as an enumeration expression, shown under the element type
 * panel in a titled box. The expression's context follows the context element that the chooser
 * reports. checkInput validates the type and the expression, applyTargetType writes both back, and
 * saveState, loadState and resetState keep the expression text in an IntHashMap under key 400.
 */
package xyz.sellevia.d.step;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JPanel;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.SwingUtils;

/**
 * Card for a custom element set: an expression that enumerates the elements. (The unique key of
 * the elements is the Filter By Key page's, KeyFilterPanel.)
 */
public final class ElementSetPanel extends ScopePanel
{
 ElementSetPanel(IterationScopePanel parent)
 {
  super(parent);
  
  setLayout(new BorderLayout());
  
  JPanel p0 = createElementTypePanel();
  add(p0, BorderLayout.NORTH);
  
  // The editor starts from the template's stored enumeration expression.
  elementsExpression = new ExprEditor(document, template.getElementEnumExpr());
  elementsExpression.setTextRows(2);
  elementsExpression.setScrollable(false);
  elementsExpression.setNoResultWarning(
    "Expression for Element Enumeration must be specified !");
  elementsExpression.setExpressionContext(getContextElement());
  
  JPanel p1 = new JPanel(new BorderLayout());
  p1.setBorder(SwingUtils.createTitledBorder("Element Set Settings", 0, 2, 3, 2));
  p1.add(elementsExpression, BorderLayout.CENTER);
  
  add(p1, BorderLayout.CENTER);
  
  // The fixed-height strut on the east side keeps the card at least 310 pixels tall.
  add(Box.createVerticalStrut(310), BorderLayout.EAST);
 }
 
 private ExprEditor elementsExpression;

 @Override
 protected final void updateChooser(Element2 context)
 {
  // The base update runs first so the chooser is current before the expression context is
  // switched.
  super.updateChooser(context);
  
  elementsExpression.setExpressionContext(context);
 }
 
 final boolean checkInput()
 {
  // When the type check is declined, the expression is not validated at all.
  if(!confirmNoTargetType()) return false;
  
  if(!elementsExpression.validateForSave()) {
   return false;
  }
  
  return true;
 }
 
 final boolean applyTargetType()
 {
  boolean ret = false;
  
  // Both updates run even when the first already reports a change, so the type and the expression
  // are always written together; the result is true if either changed.
  if(super.applyTargetType()) {
   ret = true;
  }
  
  if(elementsExpression.updatePattern()) {
   ret = true;
  }
  
  return ret;
 }
 
 protected final void saveState(IntHashMap map)
 {
  super.saveState(map);
  
  map.put(400, elementsExpression.getExpression());
 }
 
 protected final void loadState(IntHashMap map)
 {
  super.loadState(map);
  
  // Reads the same key 400 that saveState writes.
  elementsExpression.setExpression(map.getString(400));
 }
 
 protected final void resetState()
 {
  super.resetState();
  
  elementsExpression.setExpression(null);
 }
 
 protected final boolean hasTargetType()
 {
  if(super.hasTargetType()
    || elementsExpression.hasContent()
    ) {
   return true;
  }
  
  return false;
 }
}
