/*
 * Loads a set of XML documents with the type's configured DOM parser and exposes them both as a
 * data source model (DSM) and as a query context. The constructor expands glob sources into files
 * and resolves other sources through the type's context, then loads each one; unless the type's
 * default root is the documents-list type, loading stops after the first document. Loaded models
 * are cached by URL string and by a (URL string, context) pair, so a repeated load returns the
 * cached instance. Static helpers resolve namespace prefixes and URIs through the DSM element
 * behind a GOM element or an object path, and the QName methods build, parse, resolve and format
 * names on top of them. A static counter tracks open sets, and close clears the shared cache when
 * that counter reaches zero.
 */
package xyz.sellevia.xml;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.dsm.TreeElement;
import xyz.sellevia.api.flexquery.FlexQueryContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.generator.ProgressIndicator;
import xyz.sellevia.api.util.PairHashKey;
import xyz.sellevia.util.ObjectPool;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

public final class XmlDocumentSet 
implements DSM, FlexQueryContext
{
	/**
	 * Built through the private no-arg constructor, which leaves every instance field null and
	 * does not touch instanceCount.
	 */
	public static final Class ownClass = new XmlDocumentSet().getClass();

	/**
	 * Raised once by each public construction and lowered once by each close; when it returns to
	 * zero, sharedCache is cleared.
	 */
	static private int instanceCount = 0;

	/**
	 * Supplies the parser, the resolving context, the image provider and the root element types
	 * that decide how many documents are loaded and what getRoot returns.
	 */
	XmlDocumentType type;
	private ProgressIndicator progress;

	/**
	 * Cache shared between all open document sets.
	 * It is cleared when the last document set is closed.
	 */
	static final ObjectPool sharedCache = new ObjectPool();


	/**
	 * List of loaded documents
	 */
	List documents;

	/**
	 * loaded documents mapped by the absolute URI from where document was loaded.
	 */
	private HashMap documentsByUrl;
	/**
	 * loaded documents mapped by the document key (document URL + context object).
	 */
	private HashMap documentsByKey;


	/**
	 * Used only to obtain ownClass.
	 */
	private XmlDocumentSet() { super(); }

	/**
	 * Creates document set, based on provided type and specified input sources.
	 * If <b>docType == documentSetType</b>, than each document is stored as a separate item of document set.
	 * Otherwise, only the first document loaded into set.
	 */
	public XmlDocumentSet(
			XmlDocumentType	type,
			Object			sources[],
			ProgressIndicator progress
	)
	{
		this.type = type;

		// Counted before any loading, so a failed construction, which ends in close, lowers the
		// counter back to its previous value.
		instanceCount ++;
		this.progress = progress;

		documents    		= new ArrayList();

		documentsByUrl   	= new HashMap();
		documentsByKey		= new HashMap();

		// Started here and released in close; the failure path below also goes through close, so
		// start and release stay paired.
		if (type.imageProvider != null) type.imageProvider.start();

		final XMLTypeProvider xmltp = this.type.getContext();

		// True when the set is not a documents list; the constructor then returns right after the
		// first loaded document. For example, with sources {"a.xml", "b.xml"} and the default root
		// equal to the document type, only a.xml is loaded.
		boolean useLastOne = 
			(this.type.documentsType == null 
					|| 
					this.type.defaultRootElement != this.type.documentsType);


		try {
		for (Object sourceObj: sources) {

			String path;
			// Each source must be a String; any other object fails the cast and takes the failure
			// path. Glob paths are expanded to files, and every other source is resolved by the
			// type context with no base URI.
			if (PathUrlUtil.isGlobPath(
							(path = (String)sourceObj)
					)
			) {
				for (File f: PathUrlUtil.globFiles(path)) {
					loadDocument(f.getPath());
					// In single-document mode, only the first file matched by the glob is loaded.
					if (useLastOne) return;
				}
				// Skips the resolve step below, which is meant only for non-glob sources.
				continue;
			}

			loadDocument(xmltp.resolve((String)sourceObj, null /* baseUri */ ));
			if (useLastOne) return;
		}
		} catch (Throwable failure) {
			// Releases what was started or counted so far before the original throwable is passed
			// on unchanged, checked or not.
			close();
			throw rethrow(failure);
		}
	}

	/**
	 * Release resources, still used by the document model 
	 */
	@Override
	public final void close()
	{
		// Pairs with the start call made in the constructor.
		if (this.type.imageProvider != null) type.imageProvider.release();

		progress    		= null;

		// close must be the last call on the set, because documentsByUrl is then set to null and
		// the loading and URL lookup methods read it.
		documentsByUrl.clear();
		documentsByKey.clear();

		documentsByUrl    	= null;

		// Lets the next getRoot call build a fresh ElementListAccess.
		documentRoot  = null;

		// Only the close that brings the counter to zero clears the cache shared by all sets.
		if (--instanceCount == 0) sharedCache.clear();
	}

	public final XmlDocumentType getXmlType() 
	{ 
		return type; 
	}

	/**
	 * A single reusable lookup key that is reset before each use; it is cloned before being
	 * stored, because storing this instance would let later resets change a key already in
	 * documentsByKey.
	 */
	private PairHashKey contextKey = new PairHashKey();
	/**
	 * Created lazily by getRoot when the default root is the documents-list type.
	 */
	private ElementListAccess documentRoot = null;

	/**
	 * Loads new instance of the document. 
	 * If document is already loaded from the same location ... nothing happens - existing instance
	 * is returned.  
	 */
	public final XmlDocumentModel loadDocument(String docUri)
	{
		// Failures, including the DSMExceptions built below, leave through rethrow without being
		// declared.
		try {
		final URL docUrl;
		// A URI that PathUrlUtil cannot turn into a URL is reported as a DSMException and is never
		// parsed.
		if ((docUrl = PathUrlUtil.toUrl(docUri)) == null) {
			final StringBuffer msg = new StringBuffer();
			msg.append("Invalid file URI.\n");
			StringUtil.appendFormat(msg, "When reading XML file: %1%", docUri);
			throw new DSMException(msg.toString());
		}

		// The URL's string form is the cache key, so two URIs that convert to the same URL string
		// share one model.
		final String docUrlStr = docUrl.toString();

		XmlDocumentModel docModel;

		// The file is parsed only on a cache miss; otherwise the cached model is returned and no
		// progress status is set.
		if ((docModel = (XmlDocumentModel)documentsByUrl.get(docUrlStr)) == null) {
			final ConfiguredDOMParser parser = type.getParser();

			try {
				if (progress != null)
					progress.setStatus(
							StringUtil.format("Loading %1% ...", docUrlStr)
							);

				// The parser comes from the type and is reused across loads, so the document and
				// the XML declaration are read right after this parse.
				parser.parse(docUrl.toString());

				docModel = new XmlDocumentModel(this, parser.getDocument(), parser.getXmlDeclaration(), docUrl);

				// The model is registered only after parsing and model creation succeed, so a
				// failed load leaves no entry behind.
				documents.add(docModel);
				documentsByUrl.put(docUrlStr, docModel);
			} 
			catch (IOException e) {
				StringBuffer msg = new StringBuffer();
				// The flag adds a note that the failure happened while the XML Catalog was being
				// consulted.
				if (parser.fallbackFailed)
					msg.append("When accessing XML Catalog\n");
				StringUtil.appendFormat(msg, "When reading XML file: %1%", docUri);
				throw new DSMException(e, null, msg.toString());
			} 
			catch (SAXException e) {
				StringBuffer msg = new StringBuffer();
				if (parser.fallbackFailed)
					msg.append("When accessing XML Catalog\n");
				StringUtil.appendFormat(msg, "When reading XML file: %1%", docUri);
				// The exception wrapped inside the SAXException is passed on as a separate cause.
				throw new DSMException(e, e.getException(), msg.toString());
			}
		}
		return docModel;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Returns the model bound to the (URL string, context) pair, adopting or parsing one when no
	 * model is bound to that pair yet.
	 */
	public final XmlDocumentModel loadDocument(String docUri, Object context)
	{
		try {
		final URL docUrl;
		if ((docUrl = PathUrlUtil.toUrl(docUri)) == null) {
			final StringBuffer msg = new StringBuffer();
			msg.append("Invalid file URI.\n");
			StringUtil.appendFormat(msg, "When reading XML file: %1%", docUri);
			throw new DSMException(msg.toString());
		}

		final String docUrlStr = docUrl.toString();
		
		// Two loads of the same file with contexts that form different keys get separate bindings.
		this.contextKey.reset(docUrlStr, context);

		XmlDocumentModel docModel;

		if ((docModel = (XmlDocumentModel)documentsByKey.get(contextKey)) == null) {
			// A model cached by URL is adopted only if no key is bound to it yet; otherwise a
			// fresh copy is parsed. For example, load("a.xml") caches M1, then load("a.xml", c1)
			// binds M1 to (a, c1), and load("a.xml", c2) parses M2, because M1 is already bound.
			if (
					(docModel = (XmlDocumentModel)documentsByUrl.get(docUrlStr)) == null
					||
					documentsByKey.containsValue(docModel)
			) 
			{
				//
				// Not loaded yet, or the loaded instance is already bound to another key:
				// read a new instance for this key
				//			
				final ConfiguredDOMParser parser = type.getParser();

				try {
					if (progress != null)
						progress.setStatus(
								StringUtil.format("Loading %1% ...", docUrlStr)
								);

					parser.parse(docUrl.toString());

					docModel = new XmlDocumentModel(this, parser.getDocument(), parser.getXmlDeclaration(), docUrl);

					documents.add(docModel);
					// The URL map keeps the first instance for a URL, so the single-argument load
					// and find go on returning it.
					if (!documentsByUrl.containsKey(docUrlStr)) documentsByUrl.put(docUrlStr, docModel);
				} 
				catch (IOException e) {
					StringBuffer msg = new StringBuffer();
					if (parser.fallbackFailed)
						msg.append("When accessing XML Catalog\n");
					StringUtil.appendFormat(msg, "When reading XML file: %1%", docUri);
					throw new DSMException(e, null, msg.toString());
				} 
				catch (SAXException e) {
					StringBuffer msg = new StringBuffer();
					if (parser.fallbackFailed)
						msg.append("When accessing XML Catalog\n");
					StringUtil.appendFormat(msg, "When reading XML file: %1%", docUri);
					throw new DSMException(e, e.getException(), msg.toString());
				}
			}
			// Cloned so that later resets of the shared key leave this map entry intact.
			documentsByKey.put((PairHashKey)contextKey.clone(), docModel);
		} 

		return docModel;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}


	public final XmlDocumentModel findDocument(String docUri)
	{
		final URL docUrl;
		// Lookups never parse; an unconvertible URI or a cache miss gives null.
		if ((docUrl = PathUrlUtil.toUrl(docUri)) == null)
			return null;
		return (XmlDocumentModel)documentsByUrl.get(docUrl.toString());
	}

	public final XmlDocumentModel findDocument(String docUri, Object context)
	{
		final URL docUrl;
		if ((docUrl = PathUrlUtil.toUrl(docUri)) == null)
			return null;
		// The shared key is not stored here, so no clone is needed.
		contextKey.reset(docUrl.toString(), context);
		return (XmlDocumentModel)documentsByKey.get(contextKey);
	}	

	/**
	 * Adds keys of the document, that could be used to reference loaded document instance.
	 * 
	 * @param docModel
	 * @param contextKey
	 * @return 0, if document is already in documentSet with its URI and specified contextKey,
	 * 1, if new reference is added,
	 * -1 on error
	 */
	public final int addDocumentKey(XmlDocumentModel docModel, Object contextKey)
	{
		// The return codes are -1 for a null model, 0 when the key already exists and 1 when a
		// binding is added.
		if (docModel == null) return -1;

		// The key uses docModel.baseUri as it is, without URL conversion, so findDocument(uri,
		// context) finds it only when baseUri equals the string that PathUrlUtil.toUrl produces
		// for that uri.
		this.contextKey.reset(docModel.baseUri, contextKey);
		// An existing key keeps its model, even when that model differs from docModel.
		if (documentsByKey.containsKey(this.contextKey)) return 0;
		documentsByKey.put((PairHashKey)this.contextKey.clone(), docModel);
		return 1;
	}

	/* =====================================================================
	 *
	 * DSM interface implementation:
	 *
	 * =====================================================================
	 */

	/* (non-Javadoc)
	 * @see xyz.sellevia.api.dsm.DSM#getName()
	 */
	@Override
	public final String getName()
	{
		// Only a set holding exactly one document has a name, which is that model's "xmlURI"
		// attribute; otherwise the name is empty.
		if (documents.size() == 1) {
			XmlDocumentModel docModel = (XmlDocumentModel)documents.get(0);
			return (String)docModel.getAttributeValue("xmlURI");
		}
		return StringUtil.EMPTY;
	}

	/* (non-Javadoc)
	 * @see xyz.sellevia.api.dsm.DSM#getType()
	 */
	@Override
	public final DSMType getType()
	{
		return type;
	}

	/* (non-Javadoc)
	 * @see xyz.sellevia.api.dsm.DSM#getId()
	 */
	@Override
	public final String getId()
	{
		int ndocuments;
		final StringBuffer msg = new StringBuffer();

		// The description lists the catalog URIs first, one per tab-indented line.
		final CatalogResolver catalog = type.getContext().getCatalog();
		if (catalog  != null) {
			msg.append("XML Catalog(s):");
			for (URI uri: catalog.getUris()) 
				msg.append("\n\t").append(uri.toString());
		}


		if ((ndocuments = documents.size()) > 0) {
			if (msg.length() > 0) msg.append('\n');

			// At most 50 files are listed by their xmlURI; a set of 51 yields only "Loaded XML
			// Files: 51".
			if (ndocuments <= 50) {

				StringUtil.appendFormat(msg, 
						"Loaded XML Files (%1%):", String.valueOf(ndocuments)
						);

				for (int i=0; i<ndocuments; i++) {
					XmlDocumentModel docModel = (XmlDocumentModel)documents.get(i);
					msg.append("\n\t").append((String)docModel.getAttributeValue("xmlURI"));
				}

			} 
			else {
				StringUtil.appendFormat(msg, 
						"Loaded XML Files: %1%", String.valueOf(ndocuments)
						);
			}
		}
		
		return msg.toString();
	}

	@Override
	public final DSMElement getRoot()
	{
		DSMElementType rootType;

		// A documents-list root yields the set-wide list view, a document root yields the first
		// model itself, and any other case falls through to the first document's root element.
		if ((rootType = this.type.defaultRootElement) != null) {
			if (rootType == this.type.documentsType) {
				if (documentRoot == null) documentRoot = new ElementListAccess(this);
				return documentRoot;
			}
			if (rootType == this.type.documentType) 
				return (DSMElement)documents.get(0);
		}
		// At least one loaded document is needed here; a document with no root element yields
		// null.
		final XmlDocumentModel docModel = (XmlDocumentModel)documents.get(0);
		final Element docElement;
		if ((docElement = docModel.getDomDocument().getDocumentElement()) != null)
			return docModel.getModelElement(docElement);
		return null;
	}

	/* (non-Javadoc)
	 * @see xyz.sellevia.api.dsm.DSM#select(java.lang.Object, xyz.sellevia.api.generator.GOMElementType[])
	 */
	@Override
	public final DSMElement select(Object item, GOMElementType []itemTypes)
	{
		// Only XmlElement and ElementRef items are understood, and an ElementRef is unwrapped
		// through getNode; for any other item ref stays null.
		XmlElement ref = null;
		if      (item instanceof XmlElement) ref = (XmlElement)item;
		else if (item instanceof ElementRef) ref = ((ElementRef)item).getNode();

		// Without a type filter, the item is returned unchecked and may be null.
		if (itemTypes == null || itemTypes.length <= 0 || ref == null) 
			return ref;

		ElementDecl elementDecl;
		// An element with no declaration matches no requested type.
		if ((elementDecl = ref.getComponent()) != null) {
			for (GOMElementType itemType: itemTypes) {

				ElementDecl itemDecl = (ElementDecl)itemType.getDSMElementType();

				// An inline declaration matches any element whose declaration has it as an
				// ancestor; any other declaration must be the identical object.
				if ( itemDecl.inline ? elementDecl.hasAncestor(itemDecl) : elementDecl == itemDecl )    
				return ref;
			}
		} 
		return null;
	}


	/*
	 * =====================================================================
	 * FlexQueryContext interface implementation:
	 * ===================================================================== 
	 */
	@Override
	public final FlexQueryContext[] getContexts() 
	{
		// The set is its own and only query context.
		return new FlexQueryContext[]{this};
	}

	@Override
	public final TreeElement createElement(GOMElementType elementType) 
	{
		// The element is taken from a pool and bound to this set before it is returned.
		final PooledDSMElement instance = PooledDSMElement.obtain();
		instance.init(this, elementType);
		return instance;
	}

	@Override
	public final String lookup(int ordinal)
	{
		// Returns null for every ordinal.
		return null;
	}	

	/*
	 * =====================================================================
	 * Utility functions:
	 * ===================================================================== 
	 */
	/**
	 * Resolves Namespace URI from the prefix, using provided GOM element.
	 */
	public static String resolveNamespaceUri(String nsPrefix, GOMElement gomElement) 
	{
		XmlElement xe;
		// The DSM element behind the GOM element is cast to XmlElement, and the owner model
		// resolves the text against that element's DOM node; a missing element or model yields
		// null.
		if ( (xe = (XmlElement)gomElement.getDSMElement()) != null ) {
			XmlDocumentModel docModel;
			if ( (docModel = xe.getOwnerModel()) != null ) 
				return docModel.resolvePrefix(xe.getDomNode(), nsPrefix);
		}
		return null;
	}

	public static String resolveNamespaceUri(String nsPrefix, Object [] objectPath) 
	{
		if (objectPath != null) {
			// Entries are tried in path order, entries that are not GOM elements are skipped, and
			// the first non-null result wins.
			for (Object obj: objectPath) 
				if (obj instanceof GOMElement) {
					GOMElement gomElement = (GOMElement)obj;
					final XmlElement xrefElement;
					final XmlDocumentModel docModel;
					final String n;
					if ( 
							(docModel = (xrefElement = (XmlElement)gomElement.getDSMElement()).getOwnerModel()) != null
							&&
							(n = docModel.resolvePrefix(xrefElement.getDomNode(), nsPrefix)) != null
					) return n; 
				}
		}
		return null;
	}

	/**
	 * Resolves a namespace name using provided GOM element.
	 * Returns an empty string, if it cannot be resolved.
	 */
	public static String resolvePrefix(String nsUri, GOMElement gomElement) 
	{
		// Returns the empty string rather than null when nothing resolves, so callers test the
		// length.
		XmlElement xe;
		if ( (xe = (XmlElement)gomElement.getDSMElement()) != null ) {
			XmlDocumentModel docModel;
			final String n;
			if (   
					(docModel = xe.getOwnerModel()) != null
					&& 
					((n = docModel.resolveNamespace(xe.getDomNode(), nsUri)) != null)
			) 
				return n;
		}

		return StringUtil.EMPTY;
	}

	public static String resolvePrefix(String nsUri, Object [] objectPath) 
	{
		if (objectPath != null) {
			// The path is searched like resolveNamespaceUri's path form, but an unresolved name
			// yields the empty string.
			for (Object obj: objectPath) 
				if (obj instanceof GOMElement) {
					GOMElement gomElement = (GOMElement)obj;
					final String n;
					final XmlElement xrefElement;
					final XmlDocumentModel docModel;
					if ( 
							(docModel = (xrefElement = (XmlElement)gomElement.getDSMElement()).getOwnerModel()) != null
							&&
							(n = docModel.resolveNamespace(xrefElement.getDomNode(), nsUri)) != null
					) return n; 
				}
		}
		return StringUtil.EMPTY;
	}


	public final QName createQName(String nsPrefix, String localName, GOMElement element) 
	{
		// An empty local name yields null; a missing prefix yields an unqualified QName without
		// any lookup.
		if (localName.length() == 0) return null;

		if (nsPrefix == null || nsPrefix.length() == 0)
			return new QName(localName);

		// The result can be null when nothing resolves the prefix, and it is passed to QName as it
		// is.
		String namespaceUri = resolveNamespaceUri(nsPrefix, element);

		return new QName(nsPrefix, localName, namespaceUri);
	}

	public final QName createQName(String nsPrefix, String localName, Object [] objectPath) 
	{
		if (localName.length() == 0) return null;

		if (nsPrefix == null || nsPrefix.length() == 0)
			return new QName(localName);

		String namespaceUri = resolveNamespaceUri(nsPrefix, objectPath);

		return new QName(nsPrefix, localName, namespaceUri);
	}

	/** 
	 * Parses a string representation of xml token: "< nsPrefix >:<local name>".
	 */
	public static QName parseQName(String token, XmlElement context)
	{
		if (token.length() == 0) return null;

		int semicolonPos;

		// The prefix is the text before the first colon, or null when there is none.
		String nsPrefix = (semicolonPos = token.indexOf(':')) >= 0 ?
				token.substring(0, semicolonPos) : null; 	

				XmlDocumentModel docModel;
				String namespaceUri;

				if (    
						(docModel = context.getOwnerModel()) != null
						&&
						(namespaceUri = docModel.resolveNamespace(context.getDomNode(), nsPrefix)) != null
						&&
						namespaceUri.length() > 0
				) {

					// With no colon, semicolonPos is -1 and the whole token remains; "xs:string"
					// gives the prefix "xs" and the local name "string".
					String localName = token.substring(semicolonPos+1);  

					return new QName(namespaceUri, localName, nsPrefix);
				}

				// When the prefix does not resolve to a non-empty URI, the whole token, prefix
				// included, becomes the name.
				return new QName(token);
	}

	/** 
	 * Parses a string representation of xml element token: "< nsPrefix >:<local name>".
	 */
	public final QName parseElementQName(String token, GOMElement gomElement)
	{
		if (token.length() == 0) return null;

		int semicolonPos;

		String nsPrefix = (semicolonPos = token.indexOf(':')) >= 0 ?
				token.substring(0, semicolonPos) : null; 	


				// resolvePrefix receives the prefix text here; its empty result on failure makes
				// the length test the only check needed.
				String namespaceUri = resolvePrefix(nsPrefix, gomElement);

				if (namespaceUri.length() > 0) {
					String localName = token.substring(semicolonPos+1);  

					return new QName(namespaceUri, localName, nsPrefix);
				}

				return new QName(token);
	}

	/** 
	 * Parses a string representation of xml element token: "< nsPrefix >:<local name>".
	 */
	public final QName parseObjectQName(String token, Object[] objectPath)
	{
		if (token.length() == 0) return null;

		int semicolonPos;

		String nsPrefix = (semicolonPos = token.indexOf(':')) >= 0 ?
				token.substring(0, semicolonPos) : null; 	


				// The same parse as parseElementQName, but the lookup searches the object path
				// elements in order.
				String namespaceUri = resolvePrefix(nsPrefix, objectPath);

				if (namespaceUri.length() > 0) {
					String localName = token.substring(semicolonPos+1);  

					return new QName(namespaceUri, localName, nsPrefix);
				}

				return new QName(token);
	}

	public final QName resolveQName(QName qname, GOMElement gomElement)
	{
		String namespaceUri = null;

		// Only a non-null namespaceURI is resolved; a non-null result that differs from
		// qname.prefix replaces the third QName field, and otherwise the same object is returned,
		// null included.
		if ( 
				qname != null 
				&&
				qname.namespaceURI != null
				&& 
				(namespaceUri = resolveNamespaceUri(qname.namespaceURI, gomElement)) != null 
				&& 
				!namespaceUri.equals(qname.prefix)
		) qname = new QName(qname.namespaceURI, qname.localName, namespaceUri);

		return qname;
	}

	public final QName resolveQName(QName qname, Object[] objectPath)
	{
		String namespaceUri = null;

		if ( 
				qname != null 
				&&
				qname.namespaceURI != null
				&& 
				(namespaceUri = resolveNamespaceUri(qname.namespaceURI, objectPath)) != null 
				&& 
				!namespaceUri.equals(qname.prefix)
		) qname = new QName(qname.namespaceURI, qname.localName, namespaceUri);

		return qname;
	}

	/**
	 * Returns string representation of QName.
	 * <br>If formatType == 0, returns QNAME in form: <prefix>:<localName>
	 * <br>If formatType == 2, returns QNAME in form: {<namespaceUri>}<localName>
	 * <br>Otherwise: returns local name.
	 */
	public final String formatQName(int formatType, QName qName, GOMElement gomElement) 
	{
		final StringBuffer buf = new StringBuffer();

		if (qName != null) {
			// Type 0 prefixes the local name with the resolved value, or with qName.prefix when
			// nothing resolves, and adds ':' only when that prefix is non-empty; type 2 writes
			// "{u}a" for namespace "u" and local name "a"; other types give the local name alone.
			switch (formatType) {
			case 0:
				if (qName.namespaceURI != null) {
					String prefix;
					if ((prefix = resolveNamespaceUri(qName.namespaceURI, gomElement)) == null)  
						prefix = qName.prefix;

					if (prefix != null && prefix.length() > 0) buf.append(prefix).append(':');
				}
				break;
			case 2:
				if (qName.namespaceURI != null) buf.append('{').append(qName.namespaceURI).append('}');
				break;
			}	
			buf.append(qName.localName);
		}	

		return buf.toString();
	}

	public final String formatQName(int formatType, QName qName, Object [] objectPath) 
	{
		final StringBuffer buf = new StringBuffer();

		if (qName != null) {
			switch (formatType) {
			case 0:
				if (qName.namespaceURI != null) {
					String prefix;
					if ((prefix = resolveNamespaceUri(qName.namespaceURI, objectPath)) == null)  
						prefix = qName.prefix;

					if (prefix != null && prefix.length() > 0) buf.append(prefix).append(':');
				}
				break;
			case 2:
				if (qName.namespaceURI != null) buf.append('{').append(qName.namespaceURI).append('}');
				break;
			}	
			buf.append(qName.localName);
		}	

		return buf.toString();
	}

	public final String formatName(int formatType, String namespaceURI, String localName, GOMElement gomElement) 
	{
		final StringBuffer buf = new StringBuffer();

		// An empty local name gives the empty string for every format; namespaceURI must be
		// non-null because its length is read.
		if (localName.length() > 0) {

			switch (formatType) {
			case 0:
				String prefix;
				// Unlike formatQName, an unresolved namespace gets no fallback prefix and the
				// local name stands alone.
				if (
						namespaceURI.length() > 0
						&&
						(prefix = resolveNamespaceUri(namespaceURI, gomElement)) != null
						&&
						prefix.length() > 0
				) buf.append(prefix).append(':');
				break;
			case 2:
				if (namespaceURI.length() > 0) buf.append('{').append(namespaceURI).append('}');
				break;
			}	
			buf.append(localName);
		}	

		return buf.toString();
	}

	public final String formatName(int formatType, String namespaceURI, String localName, Object[] objectPath) 
	{
		final StringBuffer buf = new StringBuffer();

		if (localName.length() > 0) {

			switch (formatType) {
			case 0:
				String prefix;
				if (
						namespaceURI.length() > 0
						&&
						(prefix = resolveNamespaceUri(namespaceURI, objectPath)) != null
						&&
						prefix.length() > 0
				) buf.append(prefix).append(':');
				break;
			case 2:
				if (namespaceURI.length() > 0) buf.append('{').append(namespaceURI).append('}');
				break;
			}	
			buf.append(localName);
		}	

		return buf.toString();
	}

	/**
	 * Rethrows the given exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast is erased, so the original throwable, even a checked one, propagates
		// undeclared; the RuntimeException return type lets callers write "throw rethrow(...)" so
		// the compiler sees the path end.
		throw (T)thrown;
	}
}
