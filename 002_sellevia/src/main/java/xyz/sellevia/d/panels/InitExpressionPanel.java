/*
 * Edits an element's init expression through one two-row ExprEditor hosted in a SettingsPanel. The
 * editor is seeded from the element's current init expression and its context. The base class then
 * calls onContextSet, validatePage and hasChanged, which all forward to the editor. It also calls
 * the settings hooks, which store or restore the expression as a single string under key 0 of an
 * IntHashMap.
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

public final class InitExpressionPanel extends SettingsPanel
{
  @Override
  public final String getTabName()
  {
    return "06040101";
  }
  //------------------------------------------------------------
  public InitExpressionPanel( TemplateFrame p_app, TemplateElement p_element )
  {
    super( p_app );
    
    setLayout( new BorderLayout() );
    
    setGroup( "Init Expression" );
    setBorder( BorderFactory.createEmptyBorder(3,3,2,2) );
    
    // The context is taken from the element itself at construction. Later context changes arrive
    // only through onContextSet.
    Element2 ctx = p_element.getContext();
    expressionEditor   = new ExprEditor( p_app, p_element.getInitExpression() );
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
 * The editor writes its text to the element's init expression and tells whether it changed.
 */
@Override
public final boolean hasChanged()
  { return expressionEditor.isChanged(); }

/**
 * Key 0 holds the expression text and is the only entry this panel writes or reads.
 */
@Override
protected final void writeSettings( IntHashMap pSettings )
  { pSettings.put( 0, expressionEditor.getExpression() ); } 

@Override
protected final void readSettings( IntHashMap pSettings )
  { expressionEditor.setExpression( pSettings.getString(0) ); }

/**
 * A null expression empties the editor, so hasSettings turns false until new text is entered.
 */
@Override
public final void resetSettings()
  { expressionEditor.setExpression( null ); }

@Override
public final boolean hasSettings()
  { return expressionEditor.hasContent(); }
}
