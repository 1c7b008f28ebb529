/*
 * Edits an element's finish expression inside a SettingsPanel through one two-row ExprEditor. The
 * base class drives the editor through hooks: onContextSet pushes a new context, validatePage and
 * hasChanged ask the editor, and writeSettings and readSettings move the expression text in and
 * out of an IntHashMap under key 0. The editor starts with the expression of the element's own
 * context. It is also re-pointed whenever the panel's context is reassigned.
 */
package xyz.sellevia.d.panels;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import xyz.sellevia.dsm.Element2;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;

public final class FinishExpressionPanel extends SettingsPanel
{
  @Override
  public final String getTabName()
  {
    return "06040102";
  }
  //------------------------------------------------------------
  public FinishExpressionPanel( TemplateFrame p_app, TemplateElement p_element )
  {
    super( p_app );
    
    setLayout( new BorderLayout() );
    
    setGroup( "Finish Expression" );
    setBorder( BorderFactory.createEmptyBorder(3,3,2,2) );
    
    // A local is enough here. The inherited context field is not set by this constructor, so
    // onContextSet is what keeps the editor in step later.
    Element2 ctx = p_element.getContext();       
    expressionEditor   = new ExprEditor( p_app, p_element.getFinishExpression() );
    expressionEditor.setTextRows( 2 );
    expressionEditor.setExpressionContext( ctx );
    add( expressionEditor, BorderLayout.CENTER );
  }
  //------------------------------------------------------------
  private ExprEditor expressionEditor;
  //------------------------------------------------------------
  @Override
  protected final void onContextSet()
  { expressionEditor.setExpressionContext( context ); }
  //------------------------------------------------------------
  @Override
  public final boolean validatePage()
  { return expressionEditor.validateForSave();   }
  /**
   * The editor writes its text to the element's finish expression and tells whether it changed.
   */
  @Override
  public final boolean hasChanged()
  { return expressionEditor.isChanged(); }
  
  /**
   * The whole state of this panel is one string. Key 0 is the slot that readSettings reads back.
   */
  @Override
  protected final void writeSettings( IntHashMap pSettings )
  { pSettings.put( 0, expressionEditor.getExpression() ); } 
  
  @Override
  protected final void readSettings( IntHashMap pSettings )
  { expressionEditor.setExpression( pSettings.getString(0) ); }
  /**
   * Passing null clears the editor. After that, hasSettings reports false as long as the editor
   * has no content.
   */
  @Override
  public final void resetSettings()
  { expressionEditor.setExpression( null ); }
  
  @Override
  public final boolean hasSettings()
  { return expressionEditor.hasContent(); }
  
}
