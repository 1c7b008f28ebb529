/*
 * Edits the alternative expression of a fallback node with a single titled ExprEditor. The
 * constructor copies the node's context into the inherited context field before configuring the
 * editor, so the editor and the panel start with the same context. The base class then drives the
 * editor through onContextSet, validatePage and hasChanged. writeSettings and readSettings carry
 * the expression text as one string under key 0 of an IntHashMap.
 */
package xyz.sellevia.d.sources;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

import xyz.sellevia.element.FallbackNode;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.util.IntHashMap;

public final class AlternativeOutputPanel extends SettingsPanel
{
  @Override
  public final String getTabName()
  {
    return "05070801";
  }
  //------------------------------------------------------------
  public AlternativeOutputPanel( TemplateFrame p_app, FallbackNode pNode )
  {
    super( p_app );
    // Unlike the init and finish panels, this one fills the inherited context field itself. The
    // editor's context set below reads that field.
    context = pNode.getContext();
    setGroup( "Alternative Output" );    
    expressionEditor   = new ExprEditor( p_app, pNode.getAltExpr() );
    expressionEditor.setTitle( "Expression" );
    expressionEditor.setExpressionContext( context );
    setLayout( new BorderLayout() );
    setBorder( BorderFactory.createEmptyBorder(0,1,2,1) );
    add( expressionEditor, BorderLayout.CENTER );
  }
  //------------------------------------------------------------
  private   ExprEditor expressionEditor;
  //------------------------------------------------------------
@Override
protected final void onContextSet()
  { expressionEditor.setExpressionContext( context ); }
//------------------------------------------------------------
@Override
public final boolean validatePage()
  { return expressionEditor.validateForSave();   }
/**
 * The editor writes its text to the node's expression and tells whether it changed.
 */
@Override
public final boolean hasChanged()
  { return expressionEditor.isChanged(); }

/**
 * Only the expression string is stored, under key 0, matching what readSettings restores.
 */
@Override
protected final void writeSettings( IntHashMap pSettings )
  { pSettings.put( 0, expressionEditor.getExpression() ); } 

@Override
protected final void readSettings( IntHashMap pSettings )
  { expressionEditor.setExpression( pSettings.getString(0) ); }

/**
 * Clearing with null leaves no content, which is what hasSettings tests.
 */
@Override
public final void resetSettings()
  { expressionEditor.setExpression( null ); }


@Override
public final boolean hasSettings()
  { return expressionEditor.hasContent(); }
}
