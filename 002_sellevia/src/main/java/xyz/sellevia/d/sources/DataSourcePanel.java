/*
 * Edits where a data control takes its value from. A combo selects one of five modes, and a card
 * layout shows the matching editor card. All five cards are built up front in createSourcePanel,
 * so every sub-editor field exists for the panel's whole life. onContextSet, resetSettings and
 * hasSettings rely on this. Two listener helpers keep format selectors in step with attribute
 * selection and path count. hasChanged copies edited values back into the data control while
 * comparing them. writeSettings and readSettings move only the active mode's values through an
 * IntHashMap keyed by the SR_ constants.
 */
package xyz.sellevia.d.sources;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import xyz.sellevia.dsm.AttributeDef;
import xyz.sellevia.element.Constants;
import xyz.sellevia.element.DataControl;
import xyz.sellevia.lpath.LocationPath;
import xyz.sellevia.lpath.LocationPathSet;
import xyz.sellevia.ui.TemplateFrame;
import xyz.sellevia.d.assistant.ExprEditor;
import xyz.sellevia.renderer.AttributeTablePanel;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.renderer.SettingsPanel;
import xyz.sellevia.tree2.PathsPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

public final class DataSourcePanel extends SettingsPanel implements ActionListener
{
  @Override
  public final String getTabName()
  {
    return "03101520";
  }

  
  //------------------------------------------------------------
  public DataSourcePanel( TemplateFrame p_app, DataControl source )  
  {
    super( p_app );
    
    this.source  = source;
    context      = source.getContext();
    setGroup( "Data Source" );    
    setLayout( new BorderLayout() );
    add( createSourcePanel(), BorderLayout.CENTER );
  }

  //------------------------------------------------------------ 
  private static final int[] typeIndices = { 0, 1, 2, 3, 4 };
  private  JComboBox sourceCombo;
  private  CardLayout cardLayout;
  private  JPanel cardPanel;
  private DataControl source;
  //======================================================= Expression Panel
  private ExprEditor expressionPanel; // 0) Expression Panel
  /**
   * Package-private rather than private so that SelectionRefresher and ChangeRefresher can read
   * the attribute list and location panel and update their selectors.
   */
  AttributeTablePanel      attributeList;          // 1) Attribute Panel
  FormatPanel   attributeSelector = null;
  PathsPanel     locationPanel;           // 2) Location Path Set Panel
  FormatPanel    locationSelector;
  private   FormatPanel    numberSelector;          // 3) Format panel for the context arity
  //===================================================== Document Field Panel
  private   JComboBox      fieldCombo;
  private   CardLayout     fieldCardLayout;
  private   JPanel         fieldCardPanel;
  private   JLabel         fieldLabel;
  /**
   * Created only for the field whose index is 4. Every method that uses it checks for that field
   * first, or runs after the field panel has been built.
   */
  private   ExprEditor urlEditor;
  //----------------------------------------------------------------------
  private JPanel createSourcePanel()
  {
    // Each pass adds a combo item and its card in the same order, so combo positions and card
    // names stay aligned with typeIndices.
    int mode = source.getMode();
    cardLayout = new CardLayout();
    cardPanel = new JPanel( cardLayout );
    
    sourceCombo = new JComboBox();
    int selectedIndex = -1;
    for( int i = 0; i < typeIndices.length; i++ )
    {
      int type = typeIndices[ i ];
      String key = " " + Constants.valueSources[ type ] + " ";
      sourceCombo.addItem( key );
      
      // Remembers the combo position of the stored mode. It stays -1 if the mode is not in
      // typeIndices.
      if( type == mode )
        selectedIndex = i;
      JPanel panel;
      switch( type )
      {
        case 0: 
          expressionPanel = new ExprEditor( app, source.getExpression()); 
          // Resets the editor's changed state right after loading the source's expression, so the
          // initial text is not reported by isChanged.
          expressionPanel.clearChanged();
          expressionPanel.setExpressionContext( context );
          panel = new JPanel( new BorderLayout() );
          panel.setBorder( BorderFactory.createEmptyBorder(0,1,2,1) );
          panel.add( expressionPanel, BorderLayout.CENTER );
          break;
          
        case 1: 
          attributeList = new AttributeTablePanel( context );
          attributeList.setBorder( BorderFactory.createEmptyBorder(0,3,0,2) );
          // Prefers selecting by attribute reference and falls back to the stored attribute name
          // when there is no reference.
          AttributeDef attrRef = source.getAttrRef();
          if( attrRef != null )
            attributeList.selectItem( attrRef );
          else
            attributeList.selectName( source.getAttrName() );
          attributeList.addSelectionListener( new SelectionRefresher(this) );
          
          // Built after the selection is made, so its starting data type is the selected
          // attribute's type index.
          attributeSelector = new FormatPanel( this, source.getPattern(), 
                                                     attributeList.getSelectedTypeIndex() );
          
          panel = new JPanel( new BorderLayout() );
          panel.setBorder( BorderFactory.createEmptyBorder(4,0,2,0) );
          panel.add( attributeList, BorderLayout.CENTER );
          panel.add( attributeSelector, BorderLayout.SOUTH );
          break;
          
        case 2: 
          locationPanel = new PathsPanel( app, context, source.getLpathItems() );
          locationPanel.setChangeListener( new ChangeRefresher(this) );
          
          // This FormatPanel constructor takes the data type before the pattern, the reverse of
          // the attribute case. Here the data type is the path count.
          locationSelector = new FormatPanel(this, locationPanel.getPathCount(), source.getPattern());
          
          panel = new JPanel( new BorderLayout() );
          panel.setBorder( BorderFactory.createEmptyBorder(0,1,2,1) );
          panel.add( locationPanel, BorderLayout.CENTER );
          panel.add( locationSelector, BorderLayout.SOUTH );
          break;
          
        case 3: 
          panel = new JPanel( new BorderLayout() );
          panel.setBorder( BorderFactory.createEmptyBorder(0,1,2,1) );
          // Without a context the arity is taken as 0, the same fallback used in onContextSet and
          // validatePage.
          int dataType = context != null  ?  context.getArity() : 0;
          numberSelector = new FormatPanel(this, dataType, source.getPattern());
          panel.add( numberSelector, BorderLayout.SOUTH );
          break;
          
        case 4: 
          panel = createFieldPanel();
          break;
          
        default: 
          panel = new JPanel(); 
          break;
      }
      cardPanel.add( panel, String.valueOf( type ) );
    }
    
    // The card and combo are set before the listener is attached, so the initial selection does
    // not fire actionPerformed.
    cardLayout.show( cardPanel, String.valueOf(mode) );
    sourceCombo.setSelectedIndex( selectedIndex );
    sourceCombo.addActionListener( this );
    
    
    JPanel header = new JPanel( new BorderLayout(6,0) );
    header.setBorder( BorderFactory.createEmptyBorder(6,4,4,3) );
    JLabel lbl;
    // fieldLabel was already created by createFieldPanel when the loop reached mode 4. Equalizing
    // widths lines up the "Data Source:" and "Field:" headers.
    SwingUtils.equalizePairWidths( lbl = new JLabel("Data Source:"), fieldLabel );
    header.add( lbl, BorderLayout.WEST );
    header.add( sourceCombo, BorderLayout.CENTER );
    
    JPanel sourcePanel = new JPanel( new BorderLayout() );
    sourcePanel.add( header, BorderLayout.NORTH );
    sourcePanel.add( cardPanel, BorderLayout.CENTER );
    
    return sourcePanel;
  }
  //====================================================== Contruct Field Panel
  private JPanel createFieldPanel()
  {
    // Constants.indices and Constants.fieldLabels are read with the same i, so they must stay the
    // same length and order. Only the URL field, type 4, gets a real editor card; the others get
    // empty panels.
    int constSource = source.getExpressionIndex();
    fieldCardLayout = new CardLayout();
    fieldCardPanel = new JPanel( fieldCardLayout );
    
    fieldCombo = new JComboBox();
    int selectedIndex = -1;
    for( int i = 0; i < Constants.indices.length; i++ )
    {
      int type = Constants.indices[ i ];
      String key = " " + Constants.fieldLabels[ i ] + " ";
      fieldCombo.addItem( key );
      
      // Selects the field whose type matches the control's stored expression index, or nothing if
      // none matches.
      if( type == constSource )
        selectedIndex = i;
      
      JPanel panel;
      switch( type )
      {
        case 4:  // URL
          urlEditor = new ExprEditor( app, source.getFileExpression() );
          urlEditor.setExpressionContext( context ); 
          panel = new JPanel( new BorderLayout(0,2) );
          panel.setBorder( BorderFactory.createEmptyBorder(6,4,4,3) );
          panel.add( new JLabel("Expression for Filename or URL:"), BorderLayout.NORTH  );
          panel.add( urlEditor, BorderLayout.CENTER );
          break;
        
        default:
          panel = new JPanel();
      }
      fieldCardPanel.add( panel, String.valueOf( type ) );
    }
    
    fieldCardLayout.show( fieldCardPanel, String.valueOf(constSource) );
    fieldCombo.setSelectedIndex( selectedIndex );
    fieldCombo.addActionListener( this );
    
    
    JPanel header = new JPanel( new BorderLayout(6,0) );
    header.setBorder( BorderFactory.createEmptyBorder(6,4,4,3) );
    header.add( (fieldLabel = new JLabel("Field:")), BorderLayout.WEST );
    header.add( fieldCombo, BorderLayout.CENTER );
    
    JPanel fieldPanel = new JPanel( new BorderLayout() );
    fieldPanel.add( header, BorderLayout.NORTH );
    fieldPanel.add( fieldCardPanel, BorderLayout.CENTER );
    
    return fieldPanel;
  }
  //------------------------------------------------------------ 
  @Override
  public final void actionPerformed( ActionEvent e )
  {
    // Only the two combos are handled here, and each just swaps the visible card. Every other
    // event goes to the base class.
    Object source = e.getSource();
    
    if( source == sourceCombo )
    {
      int index = sourceCombo.getSelectedIndex();
      int mode = typeIndices[ index ];
      cardLayout.show( cardPanel, String.valueOf( mode ) );
      return;
    }
    if( source == fieldCombo )
    {
      int index = fieldCombo.getSelectedIndex();
      // A field index of -1, which resetSettings sets, would be out of range, so the first field's
      // card is shown instead.
      if( index < 0  )
        index = 0;
      
      fieldCardLayout.show( fieldCardPanel, String.valueOf( Constants.indices[ index ] ) );
      return;
    }
    super.actionPerformed( e );
  }
  //------------------------------------------------------------
  @Override
  protected final void onContextSet()
  {
    // Every sub-editor exists, because all cards were built in the constructor, so each is
    // re-pointed whatever the active mode. The data types are recomputed because they depend on
    // the new context.
    expressionPanel.setExpressionContext( context ); 
    attributeList.setElement( context );
    attributeSelector.setDataType(   attributeList.getSelectedTypeIndex() );
    locationPanel.setDocument( context );
    locationSelector.setDataType( locationPanel.getPathCount() );
    int arity = context != null  ?  context.getArity() : 0;
    numberSelector.setDataType( arity );
    urlEditor.setExpressionContext( context );
  }
  //------------------------------------------------------------ 
  @Override
  public final boolean validatePage()
  {
    String msg;
    
    // Only the active mode is checked. Values typed into hidden cards do not block saving.
    int index = sourceCombo.getSelectedIndex();
    int mode = typeIndices[ index ];
    switch( mode )
    {
      case 0:  // Expression
        return expressionPanel.validateForSave();
              
      case 1:  // Attribute
        // An empty attribute list is accepted silently. Only a list with items but no selection
        // asks the user, and the answer decides the result.
        if( attributeList.getItemCount() > 0
        &&  !attributeList.hasSelection() )
        { msg = StringUtil.formatWarning( "%1%\n\nThe template with such a setting may not work properly!\n"
                                     + "Would you like to save it anyway?",
                                     "No Attribute selected !" );
          return ComponentUtil.requestConfirmation( attributeList, msg ); 
        }

        // A pattern that does not fit the selected attribute's type fails validation without a
        // prompt.
        if( !attributeSelector.validatePattern( attributeList.getSelectedTypeIndex() ) )
          return false;
        
        break;
      case 2: // Location Path
        // Null from getPaths means no paths were entered. The user may still confirm saving.
        if( locationPanel.getPaths() == null )
        { 
          msg = StringUtil.formatWarning( "%1%\n\nThe template with such a setting may not work properly!\n"
                                     + "Would you like to save it anyway?",
                                     "No Location Path(s) specified !" );
          return ComponentUtil.requestConfirmation( locationPanel, msg );
        }
        if( !locationSelector.validatePattern( locationPanel.getPathCount() ) )
          return false;
        break;

      case 3:
        int arity = context != null  ?  context.getArity() : 0;
        if( !numberSelector.validatePattern( arity ) )
          return false;
        break;

      case 4: // Document Field
        // -1 means no field is selected. For the URL field, only the URL expression needs further
        // validation.
        index = fieldCombo.getSelectedIndex();
        if( index < 0 )
        { 
          msg = StringUtil.formatWarning( "%1%\n\nThe template with such a setting may not work properly!\n"
                                     + "Would you like to save it anyway?",
                                     "No Document Field selected !" );
          return ComponentUtil.requestConfirmation( fieldCombo, msg );
        }
        if( Constants.indices[ index ] == 4 )  // URL
          return urlEditor.validateForSave();
        break;
    }
    return true;
  }
  //------------------------------------------------------------
  @Override
  public final boolean hasChanged()
  {
    // Comparing also writes: each difference found is stored into the data control before true is
    // returned. A mode switch counts as a change even if the new mode's values match.
    boolean changed = false;

    int index = sourceCombo.getSelectedIndex();
    int mode = typeIndices[ index ];
    if( mode != source.getMode() )
    {
      source.setMode( mode );
      changed = true;
    }
    
    switch( mode )
    {
      case 0: // Expression
        // The editor writes its text to the source's expression query.
        if( expressionPanel.isChanged() )
          changed = true;
        break;
        
      case 1: // Attribute
        // Changes are detected by reference, so selecting the same attribute again is not a
        // change.
        AttributeDef attrRef = attributeList.getSelectedItem();
        if( attrRef != null )
        {
          if( attrRef != source.getAttrRef() )
          {
            source.setAttrRef( attrRef );
            changed = true;
          }
        }
        else
          source.setAttrName( attributeList.getSelectedName() );
        String pattern = attributeSelector.getPattern();
        if( !source.getPattern().equals( pattern ) )
        {
          source.setPattern( pattern );
          changed = true;
        }
        break;
        
      case 2: // Location Path
        LocationPath[] paths = locationPanel.getPaths();
        // The path arrays are compared through their formatted text in the current context, not
        // element by element.
        String text = LocationPathSet.formatAll(context, paths );
        String text2 = LocationPathSet.formatAll(context, source.getLpathItems() );
        if( !text.equals( text2 ) )
        {
          source.setLpath( paths );
          changed = true;
        }
        pattern = locationSelector.getPattern();
        if( !source.getPattern().equals( pattern ) )
        {
          source.setPattern( pattern );
          changed = true;
        }
        break;
        
      case 3:
        pattern = numberSelector.getPattern();
        if( !source.getPattern().equals( pattern ) )
        {
          source.setPattern( pattern );
          changed = true;
        }
        break;
        
      case 4: // Document Field
        // With no field selected, neither the expression index nor the URL is updated.
        index = fieldCombo.getSelectedIndex();
        if( index >= 0 )
        {
          int expressionIndex = Constants.indices[ index ];
          if( expressionIndex != source.getExpressionIndex() )
          {
            source.setExpressionIndex( expressionIndex );
            changed = true;
          }
          if( expressionIndex == 4 )
          {
            if( urlEditor.isChanged() )
            {
              changed = true;
            }
          }
        }
        break;
    }
    return changed;
  }
  //========================================================= IO
  
  static final int SR_TYPE    = 0;
  static final int SR_EXPRESSION   = 1; // as String
  static final int SR_ITEM    = 2;
  static final int SR_PATTERN = 3; // as String
  static final int SR_NODES   = 4; // as Object
  static final int SR_FILETYPE = 5;  // as int
  static final int SR_URL      = 6;  // as String
  @Override
  protected final void writeSettings( IntHashMap pSettings )
  {
    // Only the active mode's values are written. For mode 2, for example, the map holds SR_TYPE=2,
    // SR_NODES and SR_PATTERN.
    int index = sourceCombo.getSelectedIndex();
    int mode = typeIndices[ index ];
    pSettings.putInt( SR_TYPE, mode );      // valueSource
    switch( mode )
    {
      case 0: // Value Expression
        pSettings.put( SR_EXPRESSION, expressionPanel.getExpression() );    // SR_EXPRESSION
        break;
        
      case 1: // Attribute
        pSettings.put( SR_ITEM, attributeList.getSelectedItem() );    // SR_ITEM       
        pSettings.put( SR_PATTERN, attributeSelector.getPattern() );  // SR_PATTERN    
        break;
        
      case 2: // Location Paths
        pSettings.put( SR_NODES, locationPanel.getPaths() );          // SR_NODES
        pSettings.put( SR_PATTERN, locationSelector.getPattern() );   // SR_PATTERN    
        break;
        
      case 3:
        pSettings.put( SR_PATTERN, numberSelector.getPattern() );     // SR_PATTERN    
        break;
        
      case 4: // Document Field
        index= fieldCombo.getSelectedIndex();
        // The combo position is stored, not the field type, and readSettings restores it as a
        // position. -1 is stored when no field is selected.
        pSettings.putInt( SR_FILETYPE, index );                       // SR_FILETYPE
        
        if( index >= 0 && Constants.indices[ index ] == 4 )
          pSettings.put(  SR_URL, urlEditor.getExpression() );              // SR_URL
        break;
    }
  } 
  //------------------------------------------------------------
  @Override
  protected final void readSettings( IntHashMap pSettings )
  {
    int mode = pSettings.getInt( SR_TYPE );

    // A stored mode outside typeIndices leaves the whole panel unchanged.
    int index = MathUtil.indexOf( typeIndices, mode );
    if( index < 0 )
      return;
    // The listener is attached by now, so this selection also switches the visible card.
    sourceCombo.setSelectedIndex( index );
    
    switch( mode )
    {
      case 0: // Expression
        expressionPanel.setExpression( pSettings.getString( SR_EXPRESSION  )); // SR_EXPRESSION
        break;
        
      case 1: // Attribute
        attributeList.selectItem( (AttributeDef) pSettings.get( SR_ITEM ) ); // SR_ITEM
        // The data type is refreshed after the item is selected, so the pattern is checked against
        // the restored attribute.
        attributeSelector.setDataType( attributeList.getSelectedTypeIndex() );
        String s = pSettings.getString( SR_PATTERN ); // SR_PATTERN
        attributeSelector.setPattern( s );
        break;
        
      case 2: // Location Paths
        // Paths are restored only while the clipboard holds this template's DSM. Data type and
        // pattern are refreshed either way.
        if( app.getClipboard().getDocumentRef() == app.getDsm() )
          locationPanel.setPaths( (LocationPath[]) pSettings.get( SR_NODES ) ); //SR_NODES
        locationSelector.setDataType( locationPanel.getPathCount() );
        s = pSettings.getString( SR_PATTERN ); // SR_PATTERN
        locationSelector.setPattern( s );
        break;
        
      case 3:
        s = pSettings.getString( SR_PATTERN ); // SR_PATTERN
        numberSelector.setPattern( s );
        break;
        
      case 4: // Document Field
        index = pSettings.getInt( SR_FILETYPE );                       // SR_FILETYPE
        // The stored index must line up with the current Constants.indices order, because it is
        // used as a position directly.
        fieldCombo.setSelectedIndex( index );
        
        if( index >= 0 && Constants.indices[ index ] == 4 ) // URL expression
          urlEditor.setExpression( pSettings.getString( SR_URL ) );              // SR_URL
        break;
    }
  }
  //------------------------------------------------------------ 
  @Override
  public final void resetSettings()
  {
    // Selecting position 0 fires actionPerformed, so the expression card is shown again. Each
    // sub-editor is then cleared, and the field combo is left with no selection.
    sourceCombo.setSelectedIndex( 0 );
    expressionPanel.setExpression( null );
    attributeList.clearSelection();
    attributeSelector.reset();
    locationPanel.setPaths( null );
    locationSelector.reset();
    numberSelector.reset();
    fieldCombo.setSelectedIndex( -1 );
    urlEditor.setExpression( null );
  }
  //------------------------------------------------------------
  @Override
  public final boolean hasSettings()
  {
    // Returns true as soon as any mode other than the first is chosen, or any of the listed
    // editors holds content.
    if( sourceCombo.getSelectedIndex()    != 0    )
      return true;
    if( expressionPanel.hasContent() )
      return true;
    if( attributeList.hasSelection()   )
      return true;
    if( locationPanel.getPaths()  != null       )
      return true;
    if( numberSelector.hasPattern()      )
      return true;
    if( fieldCombo.getSelectedIndex()     >= 0 )
      return true;
    return false;
  }
}
