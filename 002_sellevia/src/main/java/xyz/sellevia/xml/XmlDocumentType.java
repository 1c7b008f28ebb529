/*
 * Builds and holds the element model of one configured XML document type. initialize reads the
 * settings, declares namespace prefixes and creates the optional pseudo-element declarations. It
 * then loads element declarations from XSD files, otherwise from a DTD, otherwise from the pseudo
 * elements alone. initElementTypes indexes a declaration array by QName, resolves it and attaches
 * root elements under #DOCUMENT. Later calls rely on that state: getParser builds a DOM parser
 * shaped by namespace awareness and CDATA support, findElementType maps parsed elements back to
 * declarations, and createDocument passes URLs to XmlDocumentSet. The prefix maps exist only after
 * initialize has run.
 */
package xyz.sellevia.xml;

import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import xyz.sellevia.api.MessageHandler;
import xyz.sellevia.api.dsm.AbstractDSMType;
import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMTypeDescriptor;
import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMImageProvider;
import xyz.sellevia.api.generator.ProgressIndicator;
import xyz.sellevia.api.generator.WindowTemplateAction;
import xyz.sellevia.api.template.Template;
import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.MathUtil;

public final class XmlDocumentType
	extends AbstractDSMType
	implements WindowTemplateAction
{
	/**
	 * Owner of the environment and catalogs; set by the package constructor, or created and bound
	 * in initialize when still null.
	 */
	private XMLTypeProvider context;
	
	/**
	 * Id taken from the type descriptor; used only in the error messages about undeclared prefixes
	 * or URIs.
	 */
	private String               typeName;
	
	/**
	 * Resolved URL string of dtd.file, or null; used both for DTD loading and for the parser's
	 * entity mappings.
	 */
	private String dtdLocation = null;
	
	/**
	 * Filled from dtd.publicID and dtd.systemID only when a DTD is loaded; otherwise both stay
	 * null when getParser passes them on.
	 */
	private String dtdPublicId = null;
	private String dtdSystemId = null;
	
	
	/** Array of available elements */
	private ElementDecl[]                   elementTypes;

	/** Element declarations mapped by QName */
	HashMap<QName, ElementDecl> elementsByName = new HashMap<QName, ElementDecl>();
	
	/**
	 * Raw '|'-separated list of root element names, parsed later in initElementTypes.
	 */
	private String defaultDocumentElement = null;
	/**
	 * initialize sets this to #DOCUMENTS or #DOCUMENT when configured that way, else to null, so
	 * that initElementTypes can fall back to the first root element it finds.
	 */
	DSMElementType  defaultRootElement;
	
	
	
	/**
	 * Wildcard key "<ANY>" in child reference maps, paired with anyElementType.
	 */
	QName anyName;
	DSMElementType documentElementType;
	private ElementModel anyElementType;
	
	/**
		Constructs an empty PlugIn document type.
	*/
	public XmlDocumentType()
	{
		super();
	}
	
	XmlDocumentType(XMLTypeProvider context)
	{
		this.context = context;
	}
	
	public final XMLTypeProvider getContext()
	{
		return context;
	}
	
	final MessageHandler getConfig()
	{
		// Needs context to be set, either by the package constructor or by initialize.
		return context.environment.getHandler();
	}
	
	//------------------------------------------------------------------------
	//  Static XML document model
	//------------------------------------------------------------------------
	
	/**
		Returns an array of all element types.
	*/
	@Override
	public final DSMElementType[] getElementTypes() {
		return elementTypes;
	}
	
  
    
    /**
     * documentType must already exist, because root elements are added to its child refs;
     * initialize creates it before any declarations are loaded.
     */
    final void initElementTypes(ElementDecl[] _elementTypes)
    {  
		this.elementTypes = _elementTypes;
		
		// Store them by name
		// Resolve duplicate QNames
		HashMap<String, ElementDecl> localNames;
		localNames = new HashMap<String, ElementDecl>();
		
		for (ElementDecl element : _elementTypes)
		{
			ElementDecl decl = element;
			QName name = decl.qname;
			
			ElementDecl other;
			
			// put returns the previous declaration with the same QName, which signals a duplicate.
			if ((other = elementsByName.put(name, decl)) != null)
			{
				// Conflict between two QNames:
				// neither of them may be looked up by its local name,
				// the one not renamed keeps the QName
				
				decl.useLocalName = false;
				other.useLocalName = false;
				
				// The declaration that is not renamed keeps the QName slot; if the earlier one was
				// renamed, the newer one stays.
				if (other.renamed == false)
					elementsByName.put(name, other);
			}
			
			// Keyed by full name, so a later declaration with the same full name replaces an
			// earlier one here.
			localNames.put(name.fullName, decl);
		}
		
		for (ElementDecl decl : _elementTypes)
		{
			// Resolution runs only after every name is registered, so each declaration can look up
			// any other one.
			decl.resolve(this, localNames);
		}
		
		// Document element
		// May be more than 1 element with same name in different namespaces
		
		
		ArrayList<ElementDecl> rootElements = new ArrayList<ElementDecl>();
		
		if (defaultDocumentElement != null)
		{			
			// For example "a|ns:b" yields two lookups; names that are unknown or renamed are
			// skipped.
			List<String> elementNames = StringUtil.split(defaultDocumentElement, '|');
			
			for (String qn : elementNames)
			{
				// QName.blank is reused as a scratch lookup key, and parseQName overwrites it on
				// each pass.
				QName name = parseQName(QName.blank, qn);
				
				ElementDecl decl = elementsByName.get(name);
				
				if (decl != null)
				{
					if (decl.renamed == false)
		        		rootElements.add(decl);
				}
			}
		}
		
		// If no root elements selected, use all plain elements
		// (no default, not renamed, not inline, not top-level)
		
		if (rootElements.isEmpty())
		{
			for (ElementDecl decl : _elementTypes)
			{
				// Fallback: every plain declaration becomes a root, meaning no default, not
				// renamed, not inline and not top-level.
				if (decl.hasDefault == false && decl.renamed == false && decl.inline == false && decl.topLevel == false)
		    		rootElements.add(decl);
			}
		}
		
		// Add found root elements to document model
		
		if (rootElements.isEmpty() == false)
		{
		    // Each root is stored under its own QName as its self reference, so a document may
		    // start with any of them.
		    HashMap childRefs = documentType.getChildRefs();
		    
		    // Add root elements as children to the Document 
		    
		    for (ElementDecl decl : rootElements)
		    {
		    	ElementDecl element = decl;
		    	QName qname = element.qname;
		    	
		    	childRefs.put(qname, decl.getSelfRef());
		    }
		    
		    // An explicit #DOCUMENT or #DOCUMENTS choice from initialize is kept; otherwise the
		    // first root found is used, for example "a" from "a|ns:b".
		    if (defaultRootElement == null)
		    	defaultRootElement = (DSMElementType)rootElements.get(0);
		}
    }
    
    
	// Pseudo elements
	
	ElementDecl textType = null;
	private ElementDecl cdataType = null;
	private ElementDecl commentType = null;
	private ElementDecl piType = null;
	private ElementDecl doctypeType = null;
	
	ElementDecl[] elementsByIndex;
	
	ElementDecl namespaceType = null;
	
	
	/** Document type pseudo element */
	ElementDecl documentType;
	
	/** Pseudo Elements type - if specified in config */
	ElementDecl documentsType = null;
	
	ElementDecl customType;
	
	XMLImageProvider imageProvider;
	
	/**
	 * Grows the array to exactly index + 1 when needed, so index 16 with length 16 gives length
	 * 17; a later declaration with the same index replaces the earlier one.
	 */
	private void registerByIndex(ElementDecl decl)
	{
		int index = decl.index;
		
		if (elementsByIndex.length <= index)
			elementsByIndex = MathUtil.resize(elementsByIndex, index + 1);
		
		elementsByIndex[index] = decl;
	}
	
	{ elementsByIndex = new ElementDecl[16]; }
	

	/**
	 * Keys are the "#NAME" strings and values are the declarations themselves, not self
	 * references; #CUSTOM is stored even when customType is null.
	 */
	final void putPseudoElements(HashMap map)
	{
		if (textType != null)
			map.put("#TEXT", textType);
		
		if (cdataType != null)
			map.put("#CDATA", cdataType);
		
		if (commentType != null)
			map.put("#COMMENT", commentType);
		
		if (piType != null)
			map.put("#PI", piType);
		
		if (doctypeType != null)
			map.put("#DOCTYPE", doctypeType);
		
		if (namespaceType != null)
			map.put("#NAMESPACE", namespaceType);
		
		// Document and Documents
		
		if (documentType != null)
			map.put("#DOCUMENT", documentType);
		
		if (documentsType != null)
			map.put("#DOCUMENTS", documentsType);
		
		// Custom
		
		map.put("#CUSTOM", customType);
	}
	
	final void putAnyElement(HashMap map)
	{
		map.put(anyName, anyElementType);
	}
    
    
    // Registers text first, then CDATA
    
	final void putTextAndCdata(HashMap map)
	{
		if (textType != null)
		    map.put(textType.qname, textType.getSelfRef());
		
		if (cdataType != null)
		    map.put(cdataType.qname, cdataType.getSelfRef());
	}

    final void putComment(HashMap map)
    {
		if (commentType != null)
		    map.put(commentType.qname, commentType.getSelfRef());
    }

    final void putPi(HashMap map)
    {
		if (piType != null)
		    map.put(piType.qname, piType.getSelfRef());
    }
    
    final void putNamespace(HashMap map)
    {
		if (namespaceType != null)
		    map.put(namespaceType.qname, namespaceType.getSelfRef());
    }

	
	/**
		Initializes a new PlugIn document type.
	*/
	@Override
	public final void initialize(DSMTypeDescriptor sroot)
		throws DSMException
	{
		// The descriptor context must be a DocumentEngine, or the cast fails.
		DocumentEngine engine = (DocumentEngine)sroot.getContext();
		
		// A type built with the public constructor gets its own provider here, bound in the
		// registry under this class.
		if (context == null)
		{
			this.context = new XMLTypeProvider(engine);
			
			engine.getDsmRegistry().bind(context, this.getClass());
		}
		
		engine.registerGenerator(this.getClass(), this);
		
		// Store properties
		
		this.typeName = sroot.getId();
		
		DocumentSink properties = sroot.getSettings();
		
		DocumentSink config = properties;

		URL sourceUrl = sroot.getUrl();
		

		// Load namespace declarations, if present
		
		namespaceAware = MathUtil.toBoolean(config.getProperty("ns"), false);
		
		// The maps are recreated on each initialize, so earlier declarations do not survive.
		uriToPrefix = new HashMap();
		prefixToUri = new HashMap();
		
		// Add XML default prefix mapping
		
		declarePrefix("xml", "http://www.w3.org/XML/1998/namespace");
		
		boolean hasDefault = false;
		
		// Example: ns.a.uri=U, ns.a.prefix="p;q", ns.a.default=true gives p→U and q→U, and U maps
		// to q until the default step replaces it with "".
		for (Enumeration e = config.childKeys("ns"); e.hasMoreElements();)
		{
			String section = (String)e.nextElement();
			
			section = "ns." + section + ".";
			
			// Is it a namespace section: ns.<key> ?
			
			String nsUri = config.getProperty(section + "uri");
			
			if (nsUri != null && nsUri.length() > 0)
			{
				String prefix = config.getProperty(section + "prefix");
				
				Iterator itr = StringUtil.split(prefix, ';').iterator();
				
				while (itr.hasNext())
				{
					prefix = (String)itr.next();
					
					declarePrefix(prefix, nsUri);
				}
				
				// See if default
				
				if (hasDefault == false)
				{
					// Only the first section marked default claims the empty prefix; default flags
					// in later sections are ignored.
					boolean dflt = MathUtil.toBoolean(config.getProperty(section + "default"), false);
					
					if (dflt)
					{
						uriToPrefix.put(nsUri, StringUtil.EMPTY_STRING);
						hasDefault = true;
					}
				}
				
				this.namespaceAware = true;
			}
		}
		
		
		
		
		DSMTypeDescriptor    doc      = sroot;
	    DocumentSink   settings = doc.getSettings();
	    
		// Placeholder for any element
		
		anyName = new QName("<ANY>");
		
		documentElementType = doc.getElementType();
		anyElementType = new ElementModel(documentElementType);
		
		// pseudo-elements.all supplies the default for each per-type flag below, so a single type
		// can still be switched off explicitly.
		boolean pseudoAll = MathUtil.toBoolean(settings.getProperty("pseudo-elements.all"), false);
		
		if (MathUtil.toBoolean(settings.getProperty("pseudo-elements.TEXT"), pseudoAll))
		{
			textType = new TextType(this, "#TEXT", 3, 2);
			
			registerByIndex(textType);
		}
		
		if (MathUtil.toBoolean(settings.getProperty("pseudo-elements.CDATA"), pseudoAll))
		{
			cdataType = new CdataType(this, "#CDATA", 4, 2);
			
			registerByIndex(cdataType);
		}
		
		if (MathUtil.toBoolean(settings.getProperty("pseudo-elements.COMMENT"), pseudoAll))
		{
			commentType = new CommentType(this, "#COMMENT", 8, 2);
			
			registerByIndex(commentType);
		}
		
		if (MathUtil.toBoolean(settings.getProperty("pseudo-elements.PI"), pseudoAll))
		{
			piType = new PiType(this, "#PI", 7, 2);
			piType.addAttribute(new ElementDef("target", 2));
			
			registerByIndex(piType);
		}
		
		if (MathUtil.toBoolean(settings.getProperty("pseudo-elements.DOCTYPE"), pseudoAll))
		{
			doctypeType = new DoctypeNodeType(this, "#DOCTYPE", 10, 1);
			doctypeType.addAttribute(new ElementDef("name",     2));
			doctypeType.addAttribute(new ElementDef("publicId", 2));
			doctypeType.addAttribute(new ElementDef("systemId", 2));
			doctypeType.addAttribute(new ElementDef("internalSubset", 2));
			
			registerByIndex(doctypeType);
		}
		
		// NAMESPACE
		
		if (namespaceAware || MathUtil.toBoolean(settings.getProperty("pseudo-elements.NAMESPACE"), pseudoAll))
		{
			namespaceType = new ElementDecl("#NAMESPACE");
			
			namespaceType.addAttribute(new ElementDef("prefix", 2));
			namespaceType.addAttribute(new ElementDef("namespaceURI", 2));
			namespaceType.addAttribute(new ElementDef("elementId", 11));
			namespaceType.addAttribute(new ElementDef("original", 5));
		}
		
		// Document always there
		
		documentType = new ElementDecl("#DOCUMENT", 9, 1);
		documentType.addAttribute(new ElementDef("xmlName", 2));
		documentType.addAttribute(new ElementDef("xmlURI", 2));
		documentType.addAttribute(new ElementDef("xmlDecl", 2));
		
		// Document refers to its #NAMESPACE elements
		
		if (namespaceType != null)
		{
			ElementDef namespaces = new ElementDef("namespaces", 11);
			namespaces.addFlags(1);
			namespaces.setElementType(namespaceType);
			documentType.addAttribute(namespaces);
		}
		
		// Allow any elements inside Document
		
		HashMap docChildren = documentType.getChildRefs();
		
		docChildren.put(anyName, anyElementType);
		
		if (commentType != null)
		    docChildren.put(commentType.qname, commentType.getSelfRef());
		
		if (piType != null)
		    docChildren.put(piType.qname, piType.getSelfRef());
		
		if (doctypeType != null)
		    docChildren.put(doctypeType.qname, doctypeType.getSelfRef());
		
		documentType.setChildRefs(docChildren);
		
		registerByIndex(documentType);
		
		
		// Documents - if specified in config
		
		if (MathUtil.toBoolean(settings.getProperty("pseudo-elements.DOCUMENTS"), pseudoAll)
			|| "Documents".equalsIgnoreCase(settings.getProperty("defaultRootElement")))
		{
			documentsType = new ElementDecl("#DOCUMENTS");
			HashMap childRefs = documentsType.getChildRefs();
			childRefs.put(documentType.qname, documentType.getSelfRef());
			documentsType.setChildRefs(childRefs);
		}
		
		// Custom
		
		customType = new ElementDecl("#CUSTOM", false);
		customType.setKind(13);
		
		// Load default properties
		
		final String PROPERTIES_RESOURCE = "/xyz/sellevia/xml/resources/dsm.properties";
		
		// Points the descriptor at the bundled defaults; a missing or failing resource is ignored.
		// sourceUrl was captured earlier, so relative paths below still resolve against the
		// original location.
		URL url = getClass().getResource(PROPERTIES_RESOURCE);
		if (url != null)
		{
			try
			{
				sroot.setUrl(url);
			}
			catch (IOException ex)
			{
			}
		}
		
		// Store configuration items
		
		String docElement;
		
		docElement = properties.getProperty("defaultRootElement");
		
		if ("Documents".equalsIgnoreCase(docElement))
			defaultRootElement = documentsType;
		else if ("Document".equalsIgnoreCase(docElement))
			defaultRootElement = documentType;
		else
			defaultRootElement = null;
		
		// Simple elements (child types)
		
		this.defaultDocumentElement = properties.getProperty("defaultDocumentElement");
		
		
		String file;

		// An empty dtd.file becomes null, and a null resolved URL leaves dtdLocation null.
		file = StringUtil.nullIfEmpty(properties.getProperty("dtd.file"));
		
		try
		{
			URL dtdUrl = PathUrlUtil.resolveResource(sourceUrl, file, this.getClass(), true);
			
			this.dtdLocation = (dtdUrl == null ? null : dtdUrl.toString());
		}
		catch (IOException ex)
		{
			throw new DSMException(ex, null);
		}
		
		
		// Parse XML schema files
		
		List<String> files = loadFileList(sourceUrl, properties.getProperty("xsd.files"));
		
		boolean anyLoaded = false;
		
		if (files != null)
		{
			List<String> catalogs = loadFileList(sourceUrl, properties.getProperty("xsd.catalogs"));
			CatalogResolver catalog = this.context.loadCatalogs(catalogs);
			
			// Include abstract and global types as elements
			
			boolean includeTypes = MathUtil.toBoolean(properties.getProperty("xsd.includeAbstractTypes"), false);
			
			// Either flag enables including types as elements.
			if (includeTypes || MathUtil.toBoolean(properties.getProperty("xsd.includeGlobalTypes"), false))
				includeTypes = true;
			else
				includeTypes = false;
			
			SchemaLoader xsd = new SchemaLoader(this);
			
			xsd.load(files, catalog, includeTypes);
			
			anyLoaded = true;
		}
		
		// DTD - parse if no XSD was loaded
		
		if (anyLoaded == false)
		{
			if (dtdLocation != null)
			{
				loadDtd(properties);
			}
			else
			{
				// With no schema or DTD, only the pseudo elements are declared; their order
				// follows HashMap iteration, so the fallback first root is not fixed by the
				// configuration.
				HashMap map = new HashMap();
				putPseudoElements(map);
				initElementTypes((ElementDecl[])map.values().toArray(new ElementDecl[map.size()]));
			}
		}
		

		// Images ...
		
		String imageName = StringUtil.nullIfEmpty(properties.getProperty("imageProvider.name"));
		String imageClass = StringUtil.nullIfEmpty(properties.getProperty("imageProvider.class"));
		
		if (imageName != null || imageClass != null)
		{
			// From here on, properties refers to the imageProvider.* subset, so classPath means
			// imageProvider.classPath.
			properties = properties.subset("imageProvider");
			
			ClassLoader loader = engine.getClass().getClassLoader();
			
			String classPath = StringUtil.nullIfEmpty(properties.getProperty("classPath"));
			
			if (classPath != null)
				loader = PathUrlUtil.createClassLoader(classPath, loader);
			
			if (imageName != null)
			{
				try {
					imageProvider = XMLImageProvider.findProvider(imageName, loader);
				}
				catch (Throwable ex) {
					String msg = StringUtil.format("When loading Image Provider '%1%'", imageName);
					throw new DSMException(ex, ex, msg);
				}
			}
			
			// The class is tried only when lookup by name gave nothing; it needs a no-argument
			// constructor and must implement XMLImageProvider.
			if (imageProvider == null && imageClass != null)
			{
				Class it;
				
				try {
					it = loader.loadClass(imageClass);
				}
				catch (ClassNotFoundException ex) {
					throw new DSMException(StringUtil.format("Cannot load Image Provider class:\nClass not found: %1%", imageClass));
				}
				
				Object provider;
				
				try {
					provider = it.newInstance();
				}
				catch (Throwable ex) {
					StringBuffer sb = new StringBuffer();
					sb.append("When creating an instance of Image Provider class: ");
					sb.append(imageClass);
					throw new DSMException(ex, ex, sb.toString());
				}
				
				try {
					imageProvider = (XMLImageProvider)provider;
				}
				catch (ClassCastException ex) {
					throw new DSMException(StringUtil.format("Invalid Image Provider class: %1%", imageClass));
				}
			}
			
			if (imageProvider != null)
			{
				try {
					imageProvider.initialize(engine);
				}
				catch (DSMException ex) {
					String msg = StringUtil.format("When initializing Image Provider '%1%'", XMLImageProvider.getProviderName(imageProvider));
					throw new DSMException(ex, msg);
				}
				
				// For these statuses the provider is dropped and getImageProvider returns null.
				switch (imageProvider.getStatus())
				{
				case 0:
				case 1:
					imageProvider = null;
					return;
				}
			}
			else
				throw new DSMException(StringUtil.format("Unknown Image Provider '%1%'", imageName));
		}
	}
	
	
	/**
	 * Returns null for a missing, empty or blank list; otherwise splits on ';' and replaces each
	 * entry that resolves against sourceUrl with its URL string, leaving the others as written.
	 */
	private List loadFileList(URL sourceUrl, String _files) throws DSMException
	{		
		final String files = StringUtil.nullIfEmpty(_files);
		
		// An empty list is not an error ...
		
		if (files == null)
			return null;
		
		List temp = StringUtil.split(files, ';');
		
		if (temp.isEmpty())
			return null;
		
		// Resolve 'url' ...
		
		try
		{
			for (int i = 0; i < temp.size(); ++i)
			{
				URL url = PathUrlUtil.resolveResource(sourceUrl, (String)temp.get(i), this.getClass(), true);
				
				if (url != null)
					temp.set(i, url.toString());
			}
		}
		catch (IOException ex)
		{
			throw new DSMException(ex, null);
		}
		
		if (temp.isEmpty())
			return null;
		
		return temp;
	}
	

	/**
	 * Returns true whenever it returns, and the caller ignores the result; failures surface as
	 * DSMException naming the DTD location.
	 */
	private boolean loadDtd(DocumentSink properties)
	throws DSMException
	{
		dtdPublicId = StringUtil.nullIfEmpty(properties.getProperty("dtd.publicID"));
		dtdSystemId = StringUtil.nullIfEmpty(properties.getProperty("dtd.systemID"));
		
		DTDReader       dtd;
		
		try
		{
			dtd = new DTDReader(this);
			
			dtd.parseDtd(dtdLocation);
			
			return true;
		}
		catch (IOException ex) {
			throw new DSMException(ex, null, StringUtil.format("When loading DTD file: %1%", dtdLocation));
		}
		catch (SAXException ex) {
			throw new DSMException(ex, ex.getException(),
				StringUtil.format("When loading DTD file: %1%", dtdLocation));
		}
	}
	

	@Override
	public final String getDefaultRootName()
	{
		if (defaultRootElement != null)
			return defaultRootElement.getDisplayName();
		else
			return null;
	}
	
	@Override
	public final boolean isVersioned()
	{
		return true;
	}
	
	/**
	 * Pairs the requested class with the document-set class.
	 */
	@Override
	public final Class[] getSupportedClasses(Class doc)
	{
		return new Class[] { doc, XmlDocumentSet.ownClass };
	}
	
	/**
	 * An empty URL array gives null instead of an empty document set.
	 */
	@Override
	public final DSM createDocument(Object[] urls, ProgressIndicator progress)
	{
		if (urls.length > 0)
		{
			return new XmlDocumentSet(this, urls, progress);
		}
		else
			return null;
    }
	
	@Override
	public final DSMImageProvider getImageProvider()
	{
		return imageProvider;
	}
	
	private ConfiguredDOMParser parser = null;
	
	final ConfiguredDOMParser getParser()
	throws DSMException
	{
		// The parser is built once; namespace awareness and CDATA support are read only on this
		// first call.
		if (parser == null)
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			
			dbf.setNamespaceAware(namespaceAware);
			
			// Without a #CDATA type, CDATA is merged into the surrounding text nodes; with one,
			// CDATA sections stay separate for CdataType.
			dbf.setCoalescing(cdataType == null);
			
			dbf.setValidating(false);
			
			parser = new ConfiguredDOMParser(dbf);
		}
		catch (SAXException ex)
		{
			throw new DSMException(ex, ex.getException(), "When initializing XML parser");
		}
		catch (Throwable ex)
		{
			throw new DSMException(ex, ex, "When initializing XML parser");
		}
		
		
		// Entity mappings are applied on every call, so the current catalog of the context is
		// used.
		parser.setEntityMappings(dtdLocation, dtdPublicId, dtdSystemId, context.getCatalog());
		
		return parser;
	}
	
	//------------------------------------------------------------------------
	//  Dynamic XML document model
	//------------------------------------------------------------------------
	
	@Override
	public final void show(Window parent, Template template)
	{
		XmlGenerator g;
		
		// Each call opens a new generator for the given template and parent window.
		g = new XmlGenerator(parent, context.environment, template);
		
		g.show();
	}
	
	//------------------------------------------------------------------------
	//  Namespace Support
	//------------------------------------------------------------------------
	
	private boolean namespaceAware = false;
	
	private HashMap<String, String> prefixToUri;
	private HashMap<String, String> uriToPrefix;
	
	/**
	 * Later calls overwrite earlier ones, so a URI declared with several prefixes maps back to the
	 * last one.
	 */
	private void declarePrefix(String prefix, String nsUri)
	{
		prefixToUri.put(prefix, nsUri);
		uriToPrefix.put(nsUri, prefix);
	}
	
	/**
	 * An undeclared prefix is a configuration error rather than a null result.
	 */
	public final String getPrefixUri(String prefix)
	throws DSMException
	{
		String nsUri = prefixToUri.get(prefix);
		
		if (nsUri == null)
		{
			String msg = "No namespace prefix '%1%' declared in configuration of '%2%' XML Type !";
			throw new DSMException(StringUtil.format(msg, prefix, typeName));
		}
		else
			return nsUri;
	}
	
	/**
	 * Returns null when the URI is undeclared, and "" when it is the default namespace.
	 */
	public final String getUriPrefix(String nsUri)
	{
		return uriToPrefix.get(nsUri);
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	//  Namespace support
	//
	///////////////////////////////////////////////////////////////////////////
	
	final StringBuffer appendQualifiedName(StringBuffer buf, String uri, String localName)
	{
		String prefix = null;
		
		if (uri != null)
		{
			// Custom elements namespace
			
			if (uri.equals("urn:sellevia-xyz:xml:custom_elements")) {
				buf.append('#');
			}
			else
			{
				prefix = uriToPrefix.get(uri);
				
				if (prefix == null)
				{
					String msg = "No namespace URI '%1%' declared in the configuration of '%2%' XML Type !";
					throw sneakyThrow(new DSMException(StringUtil.format(msg, uri, typeName)));
				}
			}
		}
		
		if (prefix != null && prefix.length() > 0)
			buf.append(prefix).append(':');
		
		return buf.append(localName);
	}
	
	/**
	 * No special case for the custom namespace here, so it too must be declared; the default
	 * namespace yields prefix "".
	 */
	final QName createQName(String uri, String localName)
	{
		QName qn = new QName();
		String prefix = null;
		if (uri != null)
		{
			if ((prefix = uriToPrefix.get(uri)) == null)
			{
				String msg = "No namespace URI '%1%' declared in the configuration of '%2%' XML Type !";
				throw sneakyThrow(new DSMException(StringUtil.format(msg, uri, typeName)));
			}
		}
		qn.set(uri, localName, prefix);
		return qn;
	}
	
	
	final QName createQName(String name)
	{
		return parseQName(new QName(), name);
	}
	
	
	/**
	 * A name without a colon, or with a colon at index 0, is taken whole as a local name. With
	 * prefixes "p;q" declared for U, "p:item" yields URI U and prefix q. An undeclared prefix
	 * keeps the written prefix and a null URI.
	 */
	final QName parseQName(QName qn, String name)
	{
		int colon;
		
		if (namespaceAware == false || (colon = name.indexOf(':')) <= 0)
		{
			qn.set(null, name, null);
		}
		else
		{
			String prefix = name.substring(0, colon);
			String localName = name.substring(colon + 1);
			String uri;
			
			if ((uri = prefixToUri.get(prefix)) != null)
				prefix = uriToPrefix.get(uri);
			
			qn.set(uri, localName, prefix);
		}
		
		return qn;
	}
	
	
	final QName getNodeQName(QName qn, Node node)
	{
		if (qn == null)
			qn = new QName();
		
		if (namespaceAware == false)
		{
			qn.set(null, node.getNodeName(), null);
		}
		else
		{
			String localName;
			
			// Nodes built without namespace support have no local name, so the full node name is
			// used.
			if ((localName = node.getLocalName()) == null)
			{
				qn.set(null, node.getNodeName(), null);
			}
			else
			{
				qn.set(node.getNamespaceURI(), localName, node.getPrefix());
			}
		}
		
		return qn;
	}
	
	
	final ElementDecl findElementType(Element element)
	{
		// The QName.blank scratch key is overwritten by each nested lookup, but the first result
		// is read before any recursion.
		QName qn = getNodeQName(QName.blank, element);
		
		ElementDecl decl = elementsByName.get(qn);
		
		// Duplicate QNames are not trusted by name alone, so the parent's declaration is searched
		// for a matching child reference, climbing recursively.
		if (decl != null && decl.useLocalName == false)
		{
			// Try find child ...
			
		 	Node parent = element.getParentNode();
		 	
		 	// For the document element the parent is the document node, so the code goes straight
		 	// to the renamed check.
		 	if (parent.getNodeType() == Node.ELEMENT_NODE)
		 	{
			 	ElementDecl parDecl = findElementType((Element)parent);
			 	
			 	if (parDecl != null)
			 	{
			 		ElementModel model;
					
			 		if ((model = parDecl.getChildRef(decl.qname)) != null)
			 			return model.getDefinition();
		 		}
		 	}
		 	
		 	if (decl.renamed)
		 		decl = null;
		}
		
		return decl;
	}
	
	
	@Override
	public final Class getJavaClass(int typeCode)
	{
		// This method and getTypeCode map code 12 and QName.qNameClass to each other and leave
		// every other case to the superclass.
		if (typeCode == 12)
			return QName.qNameClass;
		else
			return super.getJavaClass(typeCode);
	}
	
	
	@Override
	public final int getTypeCode(Class javaType)
	{
		if (javaType == QName.qNameClass)
			return 12;
		else
			return super.getTypeCode(javaType);
	}
	
	// Throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Never returns normally; the RuntimeException return type only lets callers write "throw
		// sneakyThrow(...)" so the compiler treats the branch as ending.
		throw (T)thrown;
	}
}
