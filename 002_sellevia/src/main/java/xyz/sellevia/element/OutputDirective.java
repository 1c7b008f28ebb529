package xyz.sellevia.element;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.template.TemplateOwner;
import xyz.sellevia.api.template.TemplateQuery;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Output directive of a template element: output file path, passed
 * parameters, style overrides and the output expressions.
 */

public final class OutputDirective implements TemplateOwner
	{
	////////////////////					ATTRIBUTES					//////////////////
	/**
	 * Parent template element.
	 */
	private TemplateElement parent = null;
	/**
	 * Output file path.
	 */
	private String path = StringUtil.EMPTY;
	/**
	 * Cached output file path, relativized against the doc template base
	 * directory if it is absolute.
	 */
	private String resolvedPath = null;
	/**
	 * List of {@link PassedParameter}s.
	 */
	private List items = new ArrayList();
	/**
	 * List of nested {@link StyleOverride}s.
	 */
	private List children = null;
	/**
	 * Output type.
	 */
	private int outputType = 1;
	//////////////////
	/**
	 * Expression for output directory.
	 */
	private TemplateQuery outputDirExpr = new TemplateQuery(this, 
		"Expression for Output Directory", ValueTypes.STRING);
	//////////////////
	/**
	 * Expression for output file name.
	 */
	private TemplateQuery fileNameExpr = new TemplateQuery(this, 
		"Expression for Output File Name", ValueTypes.STRING);
	//////////////////
	/**
	 * Expression for associated files output directory.
	 */
	private TemplateQuery associatedFilesDirExpr = new TemplateQuery(this, 
		"Expression for Associated Files Output Directory", 
		ValueTypes.STRING);
	//////////////////
	/**
	 * Expression for input files search path.
	 */
	private TemplateQuery inputFilesPathExpr = new TemplateQuery(this, 
		"Expression for Input Files Search Path", ValueTypes.STRING);
	//////////////////
	/**
	 * <code>true</code> if the engine should not create an output file when the
	 * output document is empty.
	 */
	private boolean suppressEmptyFile = false;
	//////////////////
	/**
	 * <code>true</code> if the output file is a plain text file.
	 */
	private boolean plainTextFile = false;
	//////////////////
	/**
	 * DSM mode.
	 */
	private int dsmMode = 0;
	//////////////////
	/**
	 * Expression for passed root element.
	 */
	private TemplateQuery passedRootExpr = new TemplateQuery(this, 
		"Expression for Passed Root Element", GOMElement.CLASS, true);
	//////////////////
	/**
	 * Expression for array of passed model initialization parameters.
	 */
	private TemplateQuery modelInitParamsExpr = new TemplateQuery(this, 
		"Expression for Model Init Parameters Array", ValueTypes.OBJECT_ARRAY);
	//////////////////
	/**
	 * Expression for root element ID.
	 */
	private TemplateQuery rootElementIdExpr = new TemplateQuery(this, 
		"Expression for Root Element ID");
	
	////////////////////					CONSTRUCTOR					//////////////////
	/**
	 * Constructs a new, detached output directive.
	 * 
	 * @param	parent	the parent template element.
	 */
	
	public OutputDirective( TemplateElement parent )
		{
		this.parent = parent;
		}//constructor
	
	//////////////////
	
	/**
	 * Copy constructor.
	 * 
	 * @param	newParent	the new parent template element.
	 * @param	source	source output directive, must not be <code>null</code>.
	 */
	
	OutputDirective( TemplateElement newParent, OutputDirective source )
		{
		// resolvedPath is not copied. It is recomputed on demand from the copied path.
		parent = newParent;
		path = source.path;
		//copy passed params
		List sourceParams = source.items;
		for ( Iterator it = sourceParams.iterator() ; it.hasNext() ; )
			{
			PassedParameter sourceItem = (PassedParameter) it.next();
			// Each parameter and override is cloned and given this directive as owner. The source
			// and the copy then share no mutable children.
			PassedParameter item = (PassedParameter) sourceItem.clone();
			item.setOwner( this );
			items.add( item );
			}//for
		//copy style overrides
		if ( source.children != null )
			{
			List sourceOverrides = source.children;
			children = new ArrayList( sourceOverrides.size() );
			for ( Iterator it = sourceOverrides.iterator() ; it.hasNext() ; )
				{
				StyleOverride sourceChild = (StyleOverride) it.next();
				StyleOverride child = (StyleOverride) sourceChild.clone();
				child.setOwner( this );
				children.add( child );
				}//for
			}//if
		//copy expressions and other properties
		outputType = source.outputType;
		// Each expression is rebuilt with this directive as its owner instead of the source.
		fileNameExpr = new TemplateQuery( this, source.fileNameExpr );
		outputDirExpr = new TemplateQuery( this, source.outputDirExpr );
		associatedFilesDirExpr = 
			new TemplateQuery( this, source.associatedFilesDirExpr );
		inputFilesPathExpr =
			new TemplateQuery( this, source.inputFilesPathExpr );
		suppressEmptyFile = source.suppressEmptyFile;
		plainTextFile = source.plainTextFile;
		dsmMode = source.dsmMode;
		passedRootExpr = new TemplateQuery( this, source.passedRootExpr );
		modelInitParamsExpr = 
			new TemplateQuery( this, source.modelInitParamsExpr );
		rootElementIdExpr = new TemplateQuery( this, source.rootElementIdExpr );
		}//copy constructor
	
	////////////////////					METHODS						//////////////////
	/**
	 * Returns parent template element.
	 */
	
	public final TemplateElement getParent()
		{
		return parent;
		}//getParent
	
	////////////////////
	
	/**
	 * Returns parent template.
	 */
	
	@Override
	public final TemplateNode getTemplate()
		{
		// The parent element serves as the template node that owns the expressions.
		return parent;
		}//getTemplate

	//////////////////

	/**
	 * Returns parent template context.
	 */

	public final Element2 getModel()
		{
		// Expressions are evaluated in the parent element's context.
		return parent.getContext();
		}//getModel

	//////////////////
	
	/**
	 * Returns output file path (can be empty).
	 */

	public final String getPath()
		{
		return path;
		}//getPath
	
	//////////////////
	
	/**
	 * Sets the output file path.
	 */
	
	public final void setPath( String newValue )
		{
		// A null value becomes the empty path. Other values are trimmed. The cached resolved path
		// is dropped.
		path = newValue != null ? newValue.trim() : StringUtil.EMPTY;
		resolvedPath = null;
		}//setPath
	
	//////////////////
	
	/**
	 * Returns output file path, relativized against the doc template base
	 * directory if it is absolute; <code>null</code> if the path is empty.
	 */
	
	public final String getResolvedPath()
		{
		// The cached value is computed once and then reused. setPath and the rename event clear it
		// so it is recomputed. It stays null while the path is empty. An absolute path is made
		// relative to the doc template base directory, and a relative path is kept as given.
		if ( ( resolvedPath == null ) && ( path.length() > 0 ) )
			{
			if ( new File( path ).isAbsolute() )
				{
				//resolve absolute path relative to doc template base dir
				resolvedPath = PathUrlUtil.relativizeStrings(
					parent.getTemplateContext().directory, path );
				}//if
			else
				resolvedPath = path;
			}//if
		return resolvedPath;
		}//getResolvedPath
	
	//////////////////
	
	/**
	 * Returns the number of passed parameters.
	 */
		
	public final int getItemCount()
		{
		return items.size();
		}//getItemCount
	
	//////////////////
	
	/**
	 * Returns all passed parameters (never <code>null</code>).
	 */
		
	public final Collection getItems()
		{
		// This is the live list, so changes made through it affect this directive.
		return items;
		}//getItems
	
	//////////////////
	
	/**
	 * Converts all passed parameters to an array (never <code>null</code>).
	 */
		
	public final PassedParameter[] toItemArray( PassedParameter[] dummy )
		{
		return (PassedParameter[]) items.toArray( dummy );
		}//toItemArray
	
	//////////////////
	
	/**
	 * Clears the current item list and adds copies of all given items.
	 * 
	 * @param	enumeration	enumeration of passed parameters.
	 */
	
	public final void setItems( Enumeration enumeration )
		{
		// Existing parameters are discarded before the copies are added. Each copy is cloned and
		// owned by this directive.
		items.clear();
		while ( enumeration.hasMoreElements() )
			{
			PassedParameter sourceItem = (PassedParameter) enumeration.nextElement();
			PassedParameter item = (PassedParameter) sourceItem.clone();
			item.setOwner( this );
			items.add( item );
			}//while
		}//setItems

	//////////////////
	
	/**
	 * Returns the number of nested style overrides.
	 */
		
	public final int getChildCount()
		{
		if ( children != null )
			return children.size();
		else
			return 0;
		}//getChildCount
	
	//////////////////
	
	/**
	 * Returns all nested style overrides (never <code>null</code>).
	 */
		
	public final Collection getChildren()
		{
		if ( children != null )
			return children;
		else
			return new ArrayList();
		}//getChildren
	
	//////////////////
	
	/**
	 * Converts all nested style overrides to an array (never <code>null</code>).
	 */
		
	public final StyleOverride[] toChildArray( StyleOverride[] dummy )
		{
		if ( children != null )
			return (StyleOverride[]) children.toArray( dummy );
		else if ( dummy.length == 0 )
			return dummy;
		else
			return new StyleOverride[ 0 ];
		}//toChildArray
	
	//////////////////
	
	/**
	 * Clears the current child list and adds copies of all given style
	 * overrides.
	 * 
	 * @param	enumeration	enumeration of style overrides.
	 */
	
	public final void setChildren( Enumeration enumeration )
		{
		// The override list is created on first use and reused after that.
		if ( children != null )
			children.clear();
		else
			children = new ArrayList();
		while ( enumeration.hasMoreElements() )
			{
			StyleOverride sourceChild = (StyleOverride) enumeration.nextElement();
			StyleOverride child = (StyleOverride) sourceChild.clone();
			child.setOwner( this );
			children.add( child );
			}//while
		}//setChildren
	
	//////////////////
	
	/**
	 * Returns output type.
	 */
	
	public final int getOutputType()
		{
		return outputType;
		}//getOutputType
	
	//////////////////
	
	/**
	 * Sets the output type.
	 * <p>The output type can only be changed if the parent template element is
	 * of type 6.
	 */
	
	public final void setOutputType( int newValue )
		{
		// Changes are ignored unless the parent element is of type 6.
		if ( parent.getType() == 6 )
			{
			outputType = newValue;
			}//if
		}//setOutputType
	
	//////////////////
	
	/**
	 * Returns expression for output directory.
	 */
	
	public final TemplateQuery getOutputDirExpr()
		{
		return outputDirExpr;
		}//getOutputDirExpr
	
	//////////////////
	
	/**
	 * Returns expression for output file name.
	 */
	
	public final TemplateQuery getFileNameExpr()
		{
		return fileNameExpr;
		}//getFileNameExpr
	
	//////////////////
	
	/**
	 * Returns expression for associated files output directory.
	 */
	
	public final TemplateQuery getAssociatedFilesDirExpr()
		{
		return associatedFilesDirExpr;
		}//getAssociatedFilesDirExpr
	
	//////////////////
	
	/**
	 * Returns expression for input files search path.
	 */
	
	public final TemplateQuery getInputFilesPathExpr()
		{
		return inputFilesPathExpr;
		}//getInputFilesPathExpr
	
	//////////////////
	
	/**
	 * Returns <code>true</code> if the engine should not create an output file
	 * when the output document is empty.
	 */
	
	public final boolean isSuppressEmptyFile()
		{
		return suppressEmptyFile;
		}//isSuppressEmptyFile
	
	//////////////////
	
	/**
	 * Sets whether the engine should not create an output file when the output
	 * document is empty.
	 */
	
	public final void setSuppressEmptyFile( boolean newValue )
		{
		suppressEmptyFile = newValue;
		}//setSuppressEmptyFile
	
	//////////////////
	
	/**
	 * Returns <code>true</code> if the output file is a plain text file.
	 */
	
	public final boolean isPlainTextFile()
		{
		return plainTextFile;
		}//isPlainTextFile
	
	//////////////////
	
	/**
	 * Sets whether the output file is a plain text file.
	 */
	
	public final void setPlainTextFile( boolean newValue )
		{
		plainTextFile = newValue;
		}//setPlainTextFile
	
	//////////////////
	
	/**
	 * Returns the DSM mode.
	 */
	
	public final int getDsmMode()
		{
		return dsmMode;
		}//getDsmMode
	
	//////////////////
	
	/**
	 * Sets the DSM mode.
	 */
	
	public final void setDsmMode( int newValue )
		{
		dsmMode = newValue;
		}//setDsmMode
	
	//////////////////
	
	/**
	 * Returns expression for passed root element.
	 */
	
	public final TemplateQuery getPassedRootExpr()
		{
		return passedRootExpr;
		}//getPassedRootExpr

	//////////////////

	/**
	 * Returns expression for array of passed model initialization parameters.
	 */
	
	public final TemplateQuery getModelInitParamsExpr()
		{
		return modelInitParamsExpr;
		}//getModelInitParamsExpr

	//////////////////

	/**
	 * Returns expression for root element ID.
	 */
	
	public final TemplateQuery getRootElementIdExpr()
		{
		return rootElementIdExpr;
		}//getRootElementIdExpr

	////////////////////					EVENTS						//////////////////
	/**
	 * Handles template events: retargets child style overrides to a style
	 * sheet and updates the output file path.
	 * 
	 * @param	eventKind	event kind.
	 * @param	eventData	objects associated with the event, depends on the event
	 * kind.
	 */
	
	public final void handleEvent( int eventKind, Object[] eventData )
		{
		switch ( eventKind )
			{
			//////////
			
			case 1:
				{
				if ( children != null )
					{
					StyleSheet styleSheet = (StyleSheet) eventData[ 0 ];
					for ( Iterator it = children.iterator() ; it.hasNext() ; )
						{
						StyleOverride child = (StyleOverride) it.next();
						Style style = child.getStyle();
						if ( style != null )
							{
							String styleName = style.getName();
							int styleType = style.getType();
							Style newStyle = 
								styleSheet.findStyleOfType( styleName, styleType );
							// If the lookup by name and type finds nothing, retry by the old
							// style's key so that private styles can be found.
							if ( newStyle == null )
								{
								//try private styles
								newStyle =
									styleSheet.getStyleByKeyAndType(
										style.getData(), styleType );
								}//if
							if ( newStyle != null )
								{
								child.setStyle( newStyle );
								child.setExpression( null );
								}//if style exists in style sheet
							else
								{
								//at least retain the same style name as an expression
								child.setStyle( (Style) null );
								child.setExpression( styleName );
								}//else
							}//if
						else
							{
							// An override that holds only an expression is bound to a style of
							// that name if one exists. Otherwise it is left unchanged.
							String styleName = child.getExpression();
							Style newStyle = 
								styleName != null ?
									styleSheet.findStyle( styleName ) : null;
							if ( newStyle != null )
								{
								child.setStyle( newStyle );
								child.setExpression( null );
								}//if
							}//else
						}//for
					}//if
				break;
				}//EVENT_RESET_TEMPLATE
			
			//////////
			
			case 2:
				{
				if ( children != null )
					{
					//get the new style sheet and swap the overriden styles
					StyleSheet styleSheet = 
						((DocTemplate) eventData[ 0 ]).getStyleSheet();
					for ( Iterator it = children.iterator() ; it.hasNext() ; )
						{
						StyleOverride child = (StyleOverride) it.next();
						// Rebinding here uses the selector as the style key. Overrides without a
						// selector are not touched.
						String styleName = child.getSelector();
						if ( styleName != null )
							{
							// The style is replaced with whatever the key lookup returns.
							child.setStyle( 
								styleSheet.getStyleByKey( (Object) styleName ) );
							}//if
						}//for
					}//if
				break;
				}//EVENT_RESET_STYLE_SHEET

			//////////
			
			case 4:
				{
				if ( children != null )
					{
					//get the new style sheet and swap the overriden styles
					StyleSheet styleSheet = 
						((DocTemplate) eventData[ 0 ]).getStyleSheet();
					for ( Iterator it = children.iterator() ; it.hasNext() ; )
						{
						StyleOverride child = (StyleOverride) it.next();
						Style style = child.getStyle();
						if ( style != null )
							{
							// This works like the template reset, but without the fallback lookup
							// by private-style key.
							String styleName = style.getName();
							Style newStyle = 
								styleSheet.findStyleOfType( styleName, 
									style.getType() );
							if ( newStyle != null )
								{
								child.setStyle( newStyle );
								child.setExpression( null );
								}//if style exists in style sheet
							else
								{
								//at least retain the same style name as an expression
								child.setStyle( (Style) null );
								child.setExpression( styleName );
								}//else
							}//if
						else
							{
							String styleName = child.getExpression();
							Style newStyle = 
								styleName != null ?
									styleSheet.findStyle( styleName ) : null;
							if ( newStyle != null )
								{
								child.setStyle( newStyle );
								child.setExpression( null );
								}//if
							}//else
						}//for
					}//if
				break;
				}//EVENT_RESET_STYLE
			
			//////////
			
			case 5:
				{
				//mark the doc template if the path relativizes differently against
				//the old and the new location
				if ( path.length() > 0 )
					{
					// eventData holds the old and new locations as Files. The doc template gets
					// flag 4 only when the path relativizes differently against them. The cached
					// path is then dropped.
					File thisPath = new File( path );
					if ( !PathUrlUtil.relativize((File) eventData[ 0 ], thisPath )
							.equals( PathUrlUtil.relativize( (File) eventData[ 1 ],
								thisPath ) ) )
						{
						parent.getTemplateContext().markModified( 4 );
						resolvedPath = null;
						}//if
					}//if
				break;
				}//EVENT_RENAME_TEMPLATE
			
			//////////
			
			case 6:
				{
				if ( path.length() > 0 )
					{
					DocTemplate docTemplate = parent.getTemplateContext();
					File thisPath = 
						new File( PathUrlUtil.resolvePath( docTemplate.directory, path ) );
					// eventData[0] is the old resolved File and eventData[1] the new path string.
					// setPath trims the new path and clears the cache.
					if ( thisPath.equals( (File) eventData[ 0 ] ) )
						{
						setPath( (String) eventData[ 1 ] );
						docTemplate.markModified( 4 );
						}//if
					}//if
				break;
				}//EVENT_UPDATE_TEMPLATE_PATH
			
			//////////
			
			}//switch
		}//handleEvent
	
	//////////////////
	
	/**
	 * Processes the traversal event.
	 * 
	 * @param	traversal	traversal data.
	 * 
	 * @return	<code>true</code> if the traversal should stop here,
	 * <code>false</code> otherwise.
	 */
	
	final boolean processTraversal( TemplateTraversal traversal )
		{
		// Field 10 only labels the parent node with the file name of the path. No expressions are
		// searched for it.
		if ( traversal.kind == 10 )
			{
			traversal.addNodeLabel( parent, new File( path ).getName() );
			return false;
			}//if
		Element2 model = parent.getContext();
		if ( children != null )
			{
			// For a style search, every matching override is reported, and the method returns
			// false so the traversal goes on. A null searched name matches any name, and a type of
			// -1 matches any type. Overrides that hold only an expression match only when no type
			// is searched.
			if ( traversal.kind == 8 )
				{
				//the searched style is given either as a style or as a style name
				Object data = traversal.value;
				String searchedName = null;
				int searchedType = -1;
				if ( data instanceof Style )
					{
					searchedName = ((Style) data).getName();
					searchedType = ((Style) data).getType();
					}//if
				else if ( data instanceof String )
					searchedName = (String) data;
				for ( Iterator it = children.iterator() ; it.hasNext() ; )
					{
					StyleOverride child = (StyleOverride) it.next();
					Style style = child.getStyle();
					if ( style != null )
						{
						String styleName = style.getName();
						// Skip this override when the name is given and differs, or when the type
						// is given and differs.
						if ( searchedName != null && !searchedName.equals( styleName ) ||
								searchedType >= 0 && searchedType != style.getType() )
							continue;
						traversal.addNodeLabel( child, styleName );
						continue;
						}//if
					String styleName = child.getExpression();
					if ( searchedType < 0 && styleName != null &&
							( searchedName == null || searchedName.equals( styleName ) ) )
						traversal.addNodeIndexed( child, styleName, -1 );
					}//for
				return false;
				}//if
			// For any other field, the first override that matches stops the traversal.
			for ( Iterator it = children.iterator() ; it.hasNext() ; )
				{
				StyleOverride child = (StyleOverride) it.next();
				if ( child.matchEvent( traversal, model ) )
					return true;
				}//for
			}//if
		for ( Iterator it = items.iterator() ; it.hasNext() ; )
			{
			PassedParameter item = (PassedParameter) it.next();
			if ( item.matchEvent( traversal, model ) )
				return true;
			}//for
		if ( outputDirExpr.matchEvent( traversal, model ) ||
				fileNameExpr.matchEvent( traversal, model ) ||
				associatedFilesDirExpr.matchEvent( traversal, model ) )
			return true;
		// Only the expressions used by the current DSM mode are searched. Any mode other than 0 or
		// 1 searches none of them.
		switch ( dsmMode )
			{
			case 0:
				if ( passedRootExpr.matchEvent( traversal, model ) )
					return true;
				break;
			case 1:
				if ( modelInitParamsExpr.matchEvent( traversal, model ) ||
						rootElementIdExpr.matchEvent( traversal, model ) )
					return true;
				break;
			}//switch
		return inputFilesPathExpr.matchEvent( traversal, model );
		}//processTraversal
	
	////////////////////					XML I/O						//////////////////
	/**
	 * Reads a field from XML data stored in an external file.
	 * 
	 * @param	id	field ID.
	 * @param	reader	reader object.
	 * 
	 * @return	<code>true</code> if the field was handled, <code>false</code>
	 * otherwise.
	 * 
	 * @throws	IOException	a low-level error occurred during I/O.
	 * @throws	TemplateException	erroneous or malformed template data.
	 */
	
	public final boolean readField( int id, TemplateParser reader )
		throws IOException, TemplateException
		{
		switch ( id )
			{
			//////////
			
			case -2109445210:
				reader.readTextBinding( passedRootExpr );
				break;
			
			//////////
			
			case -1866891320:
				reader.readTextBinding( associatedFilesDirExpr );
				break;
			
			//////////
			
			case -1329617375:
				// This assigns the field directly, bypassing setPath. The value read is therefore
				// not trimmed, and resolvedPath is not cleared.
				path = reader.readFilePath();
				break;
			
			//////////
			
			case -1292736459:
				reader.readItems( items, this );
				break;
				
			//////////
			
			case -1250063143:
				children = reader.readFields( this );
				break;
			
			//////////
			
			case -922479578:
				reader.readTextBinding( fileNameExpr );
				break;
			
			//////////
			
			case -761775398:
				reader.readTextBinding( rootElementIdExpr );
				break;
			
			//////////
			
			case 1010367314:
				reader.readTextBinding( inputFilesPathExpr );
				break;
			
			//////////
			
			case 1074320389:
				reader.readTextBinding( outputDirExpr );
				break;
			
			//////////
			
			case 1105148184:
				suppressEmptyFile = reader.readBoolean();
				break;
			
			//////////
			
			case 1194931108:
				dsmMode = reader.readEnum( Constants.modelInitModes );
				break;
			
			//////////
			
			case 1358113720:
				// This goes through setOutputType, so the value read is dropped unless the parent
				// element's type is 6. In that case the default 1 stays.
				setOutputType( reader.readEnum( Constants.scopes ) );
				break;
			
			//////////
			
			case 1380052217:
				plainTextFile = reader.readBoolean();
				break;
			
			//////////
			
			case 1714662624:
				reader.readTextBinding( modelInitParamsExpr );
				break;
			
			//////////
			
			default:
				return false;
			}//switch
		return true;
		}//readField
	
	//////////
	
	/**
	 * Writes bean properties and children to XML data stored in an external
	 * file.
	 * 
	 * @param	writer	writer object.
	 */
	
	public final void writeFields( IndentWriter writer )
		{
		//file name
		writer.writeQuotedAttribute( path, "TEMPLATE_FILE" );
		//children
		if ( !items.isEmpty() )
			writer.writePassedParams( items.iterator() );
		if ( children != null && !children.isEmpty() )
			writer.writeStyleOverrides( children.iterator() );
		//attributes
		if ( outputType != 1 )
			writer.writeIndexedAttribute( outputType, Constants.scopes, "OUTPUT_TYPE" );
		if ( outputDirExpr.isNotEmpty() )
			writer.writeTemplateAttribute( outputDirExpr, "OUTPUT_DIR_EXPR" );
		if ( fileNameExpr.isNotEmpty() )
			writer.writeTemplateAttribute( fileNameExpr, "FILE_NAME_EXPR" );
		if ( associatedFilesDirExpr.isNotEmpty() )
			writer.writeTemplateAttribute( associatedFilesDirExpr, 
				"ASSOCIATED_FILES_DIR_EXPR" );
		if ( suppressEmptyFile )
			writer.writeFlagAttribute( suppressEmptyFile, "SUPPRESS_EMPTY_FILE" );
		if ( plainTextFile )
			writer.writeFlagAttribute( plainTextFile, "PLAIN_TEXT_FILE" );
		// Only DSM mode 1 writes its DSM_MODE attribute. When that attribute is absent on reading,
		// the default 0 stays. Only the active mode's expressions are written, so the expressions
		// of the other mode are not saved.
		switch ( dsmMode )
			{
			//////////
			
			case 0:
				{
				//write passed element expression
				if ( passedRootExpr.isNotEmpty() )
					writer.writeTemplateAttribute( passedRootExpr, 
						"PASSED_ROOT_ELEMENT_EXPR" );
				break;
				}
			
			//////////
			
			case 1:
				{
				//write DSM mode and its expressions
				writer.writeIndexedAttribute( dsmMode, Constants.modelInitModes, "DSM_MODE" );
				if ( modelInitParamsExpr.isNotEmpty() )
					writer.writeTemplateAttribute( modelInitParamsExpr, 
						"DSM_INIT_PARAMS_EXPR" );
				if ( rootElementIdExpr.isNotEmpty() )
					writer.writeTemplateAttribute( rootElementIdExpr, 
						"DSM_ROOT_ELEMENT_ID_EXPR" );
				break;
				}
			
			//////////
			
			}//switch
		if ( inputFilesPathExpr.isNotEmpty() )
			writer.writeTemplateAttribute( inputFilesPathExpr, 
				"INPUT_FILES_PATH_EXPR" );
		}//writeFields
	
	////////////////////					GUI							//////////////////
	/**
	 * Returns label for use in the tree.
	 */
	
	public final String getLabel()
		{
		StringBuffer buf = new StringBuffer();
		
		// The label is a fixed prefix, a space and the raw path. For an empty path it ends with
		// the space.
		buf.append( ObfStrings.strings[ 50 ] ).append( ' ' )
			.append( path );
		
		return buf.toString();
		}//getLabel
	
	//////////
	
	/**
	 * Returns tooltip for use in the tree.
	 */
	
	public final String getTooltip()
		{
		StringBuffer buf = new StringBuffer();
		
		buf.append( ObfStrings.strings[ 51 ] ).append( ' ' )
			.append( path );
		
		return buf.toString();
		}//getTooltip
	
	//////////
	
	}//OutputDirective
