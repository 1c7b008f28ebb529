/*
 * Sets up XML support in a DocumentEngine. The constructor registers query properties for QNames,
 * elements, attributes, DSMs and image providers, registers the XML query functions, loads
 * optional definitions from a classpath resource, fills the static XSD type table, and registers
 * itself as holder for .xmltype files. registerDefaults builds one instance and loads every
 * configured type file with it. Each instance keeps an XML catalog resolver, loaded and cached per
 * URI list, which resolve consults before falling back to base-URI resolution. The static schema
 * type queries read the table filled during construction.
 */
package xyz.sellevia.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMAttr;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMImageProvider;
import xyz.sellevia.api.dsm.DSMRepository;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.dsm.TypeHolder;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMAttribute;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.util.CompoundHashKey;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.ObjectIntMap;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.xml.functions.AdaptQNameFunction;
import xyz.sellevia.xml.functions.AdoptNSBindingFunction;
import xyz.sellevia.xml.functions.CreateQName;
import xyz.sellevia.xml.functions.ElementQName;
import xyz.sellevia.xml.functions.FindNSByPrefix;
import xyz.sellevia.xml.functions.FindPrefixByNS;
import xyz.sellevia.xml.functions.FindXMLDocument;
import xyz.sellevia.xml.functions.FindXMLElementById;
import xyz.sellevia.xml.functions.GetAttrQNameValue;
import xyz.sellevia.xml.functions.GetAttrQNameValues;
import xyz.sellevia.xml.functions.GetNamespaceURI;
import xyz.sellevia.xml.functions.GetQNameServiceAttr;
import xyz.sellevia.xml.functions.GetQNameVar;
import xyz.sellevia.xml.functions.GetXMLAttribute;
import xyz.sellevia.xml.functions.GetXMLDocument;
import xyz.sellevia.xml.functions.HasImageProvider;
import xyz.sellevia.xml.functions.HasXMLAttribute;
import xyz.sellevia.xml.functions.IsXSPredefinedSimpleTypeFunction;
import xyz.sellevia.xml.functions.IsXSPredefinedTypeFunction;
import xyz.sellevia.xml.functions.LoadXMLDocument;
import xyz.sellevia.xml.functions.MarkXMLDocument;
import xyz.sellevia.xml.functions.NameListQuery;
import xyz.sellevia.xml.functions.TestDefaultNS;
import xyz.sellevia.xml.functions.RemoveXMLAttribute;
import xyz.sellevia.xml.functions.ResolveURI;
import xyz.sellevia.xml.functions.SetXMLAttribute;
import xyz.sellevia.xml.functions.SetXMLDocument;
import xyz.sellevia.xml.functions.StubXMLElement;
import xyz.sellevia.xml.functions.ToQName;
import xyz.sellevia.xml.functions.XMLNameFunctions;

/**
 * Acts as the TypeHolder through which the DSM repository obtains the XML document type.
 */
public final class XMLTypeProvider implements TypeHolder {

    /**
     * Engine given to the constructor; loadCatalogs reads the default XML catalog path from it.
     */
    DocumentEngine environment;

    XMLTypeProvider(DocumentEngine env) {

        environment = env;

        FunctionRegistry freg = env.getQueryEngine();
        
        XMLTypeProvider xtp = this;
        
        // Makes the four name parts available on the qName values returned by the properties
        // declared below.
        QName.registerProperties(freg);

        // The element handlers for qName, namespaceURI, localName and pseudoElement cast the
        // element to XmlElement.
        freg.declareProperties(Keywords.xmlScope, DSMElement.selfClass, new PropertyDef[]{
            new PropertyDef("qName", QName.qNameClass, new ElementQNameHandler()),
            new PropertyDef("namespaceURI", ValueTypes.STRING, new ElementNamespaceHandler()),
            new PropertyDef("localName", ValueTypes.STRING, new ElementLocalNameHandler()),
            new PropertyDef("pseudoElement", ValueTypes.BOOLEAN, new ElementPseudoHandler()),
            new PropertyDef("rawValue", ValueTypes.STRING, new ValueHandler()),
            new PropertyDef("defaultNS", ValueTypes.STRING, new StringValueHandler())
        });
        
        freg.declareProperties(Keywords.xmlScope, GOMElement.CLASS, new PropertyDef[]{
            new PropertyDef("qName", QName.qNameClass, new QNameHandler()),
            new PropertyDef("localName", ValueTypes.STRING, new LocalNameHandler()),
            new PropertyDef("pseudoElement", ValueTypes.BOOLEAN, new BooleanHandler())
        });
        
        // Attribute handlers treat a DsmAttribute as its own QName; other DSMAttr implementations
        // get an unqualified name and an empty namespace.
        freg.declareProperties(Keywords.xmlScope, DSMAttr.selfClass, new PropertyDef[]{
            new PropertyDef("qName", QName.qNameClass, new AttrQNameHandler()),
            new PropertyDef("namespaceURI", ValueTypes.STRING, new AttrNamespaceHandler()),
            new PropertyDef("localName", ValueTypes.STRING, new AttrLocalNameHandler()),
            new PropertyDef("rawValue", ValueTypes.STRING, new AttrRawValueHandler())
        });

        // Generator attributes reach the same values through the DSMAttr returned by getDSMAttr.
        freg.declareProperties(Keywords.xmlScope, GOMAttribute.CLASS, new PropertyDef[]{
            new PropertyDef("qName", QName.qNameClass, new AttrDefQNameHandler()),
            new PropertyDef("rawValue", ValueTypes.STRING, new AttrDefRawValueHandler())
        });

        freg.declareProperties(Keywords.xmlScope, DSM.selfClass, new PropertyDef[] {
            new PropertyDef("imageProvider", DSMImageProvider.selfClass,
                3, new DSMImageProviderHandler())
        });

        // Image provider properties live in the provider scope; class, displayName and version
        // return null for a null provider.
        freg.declareProperties(Keywords.providerScope, DSMImageProvider.selfClass, new PropertyDef[]{
            new PropertyDef("class", ValueTypes.STRING, new ImageProviderClassHandler()),
            new PropertyDef("name", ValueTypes.STRING, new ImageProviderNameHandler()),
            new PropertyDef("displayName", ValueTypes.STRING, new ImageProviderDisplayNameHandler()),
            new PropertyDef("version", ValueTypes.STRING, new ImageProviderVersionHandler())
        });

        // register XML functions
        GetXMLDocument.register(freg);
        SetXMLDocument.register(freg);
        LoadXMLDocument.register(freg);
        FindXMLDocument.register(freg);
        MarkXMLDocument.register(freg);
        FindXMLElementById.register(freg);
        StubXMLElement.register(freg);
        HasXMLAttribute.register(freg);
        GetXMLAttribute.register(freg);
        SetXMLAttribute.register(freg);
        RemoveXMLAttribute.register(freg);

        CreateQName.register(freg);
        ElementQName.register(freg);
        AdaptQNameFunction.register(freg);
        ToQName.register(freg);
        GetQNameVar.register(freg);
        GetAttrQNameValue.register(freg);
        GetAttrQNameValues.register(freg);
        GetQNameServiceAttr.register(freg);
        
        XMLNameFunctions.register(freg);
        FindNSByPrefix.register(freg);
        FindPrefixByNS.register(freg);
        AdoptNSBindingFunction.register(freg);
        NameListQuery.register(freg);
        TestDefaultNS.register(freg);

        GetNamespaceURI.register(freg);
        IsXSPredefinedTypeFunction.register(freg);
        IsXSPredefinedSimpleTypeFunction.register(freg);
        
        ResolveURI.register(freg);
        
        HasImageProvider.register(freg);

        // load XML query functions
        URL url = xtp.getClass().getResource("/xyz/sellevia/xml/resources/flexquery.properties");
        // The resource is optional. When it is absent nothing extra is loaded, and an IOException
        // while reading it is dropped without stopping construction.
        if (url != null) {
            try {
                freg.loadDefinitions(url, XmlDocumentSet.ownClass);
            } catch (IOException e) {
            }
        }

        // initialize XML schema types
        initSchemaTypes();

        // register XML document type
        env.getDsmRegistry().addEntry("xmltype",
            "XML Type Configuration Files (*.xmltype)", this);

    }


// TypeHolder interface implementation

    @Override
    public final DSMType getType() {
        // Returns a new XmlDocumentType bound to this provider on each call.
        return new XmlDocumentType(this);
    }


// XML catalog resolution utilities
//
    private HashMap catalogCache = new HashMap();

    /**
     * Resolver used by resolve. It stays null until setCatalogs loads at least one catalog, and
     * null makes resolveWith skip catalog lookup.
     */
    private CatalogResolver catalog = null;

    /**
     * Turns a list of catalog names or URLs into one resolver, reusing resolvers from
     * catalogCache. A null or empty list, or one whose entries all resolve to no URI, yields null.
     * The default catalog URN stands for the engine's configured path and must resolve; other
     * entries that resolve to nothing are skipped. Duplicate URIs keep their first occurrence, so
     * ["a.xml", "", "a.xml"] collapses to one URI and takes the single-catalog path. A missing or
     * unreadable catalog aborts with a DSMException naming the entry.
     */
    final CatalogResolver loadCatalogs(List catalogFiles)
        throws DSMException
    {
        CatalogResolver cat = null;

        if ((catalogFiles != null) && !catalogFiles.isEmpty()) {
            List catalogUris = new ArrayList();

            if (catalogFiles != null) {
                Iterator iter = catalogFiles.iterator();
                while (iter.hasNext()) {
                    String entry = (String) iter.next();

                    // check if it's a default catalog scheme
                    URI uri;
                    // The match ignores case, so any capitalisation of the default catalog URN
                    // selects the configured path.
                    if (entry.equalsIgnoreCase("urn:sellevia-xyz:xml:defaultcatalog")) {
                        try {
                            uri = resolveCatalogUri(environment.getXmlCatalogPath());
                        } catch (DSMException e) {
                            String msg = StringUtil.format("When opening default XML catalog: %1%",
                                environment.getXmlCatalogPath());
                            throw new DSMException(e, msg);
                        }

                        // Unlike ordinary entries, an empty default path is an error rather than
                        // skipped.
                        if (null == uri) {
                            throw new DSMException("No default XML catalog file specified!");
                        }

                    } else {
                        try {
                            uri = resolveCatalogUri(entry);
                        } catch (DSMException e) {
                            String msg = StringUtil.format("When opening XML catalog: %1%", entry);
                            throw new DSMException(e, msg);
                        }

                        // skip empty entry
                        if (null == uri) continue;
                    }

                    // URI validated, add to URI list if not there yet
                    if (!catalogUris.contains(uri)) {
                        // URIs keep the order of their first appearance, which sets the order
                        // handed to CatalogResolver.create.
                        catalogUris.add(uri);
                    }
                }
            }

            int ct = catalogUris.size();
            switch (ct) {

                case 0:
                    // no catalogs
                    break;

                case 1:
                    URI uri = (URI) catalogUris.get(0);
                    // A single catalog is cached under its URI, so repeated loads of the same file
                    // share one resolver.
                    cat = (CatalogResolver) catalogCache.get(uri);
                    if (null == cat) {
                        cat = CatalogResolver.create(new URI[]{uri});
                        catalogCache.put(uri, cat);
                    }
                    break;

                default:
                    // cache a compound resolver
                    URI[] uris = (URI[]) catalogUris.toArray(new URI[ct]);
                    // Several catalogs are cached under a key built from the whole URI array, so
                    // each distinct combination gets its own resolver.
                    CompoundHashKey key = CompoundHashKey.createInstance(uris);

                    cat = (CatalogResolver) catalogCache.get(key);
                    if (cat == null) {
                        cat = CatalogResolver.create(uris);
                        catalogCache.put(key, cat);
                    }
            }
        }

        return cat;
    }

    /**
     * Checks a catalog location and converts it to a URI, returning null for an empty name. A
     * string that parses as a URL is opened and closed once to prove it is readable. A string that
     * does not, such as the bare path catalogs/main.xml, is treated as a file path, made absolute
     * and required to exist. Strings that are neither raise a DSMException.
     */
    private static URI resolveCatalogUri(String catFile) throws DSMException {

        URI uri = null;

        if (StringUtil.isNonEmpty(catFile)) {
            try {
                // try as URL first
                URL url = new URL(catFile);
                try {
                    url.openStream().close();
                    uri = url.toURI();
                } catch (FileNotFoundException e) {
                    throw new DSMException("File not found: " + catFile);
                } catch (Exception e) {
                    throw new DSMException(e, null);
                }

            } catch (MalformedURLException e) {
                if (PathUrlUtil.isFilePath(catFile)) {
                    String absPath = PathUrlUtil.absolutePathOf(catFile);
                    File file = new File(absPath);
                    if (file.exists()) {
                        try {
                            uri = file.toURI();
                        } catch (Exception e2) {
                            throw new DSMException(e2, null);
                        }
                    }
                    else {
                        throw new DSMException("File does not exist: " + absPath);
                    }
                } else {
                    throw new DSMException("Malformed URL of catalog file: " + catFile);
                }
            }
        }

        return uri;
    }

    final CatalogResolver getCatalog() {
        return catalog;
    }

    /**
     * Replaces the active catalog. If loading throws, the previous resolver stays, because the
     * field is assigned only after loadCatalogs returns.
     */
    final void setCatalogs(List catalogFiles)
        throws DSMException
    {
        this.catalog = loadCatalogs(catalogFiles);
    }


    public final String resolve(String url, String baseUri) {
        return resolveWith(catalog, url, baseUri);
    }

    /**
     * Tries the catalog's system identifier mapping first, then its URI mapping. Only when both
     * give null, or there is no catalog, is url resolved against baseUri with PathUrlUtil and the
     * result passed through PathUrlUtil.urlDecode.
     */
    static String resolveWith(CatalogResolver catalog, String url, String baseUri) {
        if (catalog != null) {
            String resolved = catalog.resolveSystem(url);
            if (null != resolved) return resolved;

            resolved = catalog.resolveUri(url);
            if (null != resolved) return resolved;
        }

        URI uri = PathUrlUtil.resolveUri(url, baseUri);

        return PathUrlUtil.urlDecode( uri.toString() );
    }

// static implementation

    static void registerDefaults(DocumentEngine env) {
        
        DSMRepository reg = env.getDsmRegistry();
        // Constructing the provider registers its properties, functions and xmltype entry, and
        // this same instance is the holder for every file loaded below.
        XMLTypeProvider xtp = new XMLTypeProvider(env);
        
        // load available type config files
        for (Iterator iter = env.iterateDsmFiles(); iter.hasNext(); ) {
            // An unreadable file is reported through the engine handler's ask and skipped, so the
            // remaining files still load.
            try {
                reg.load(
                    (String) iter.next(),
                    xtp
                );
            }
            catch (IOException e) {
                StringBuffer buf = new StringBuffer();
                buf.append("Cannot open XML Type config file:\n");
                buf.append(e.getMessage());

                env.getHandler().ask( buf.toString(), false );
            }
        }

        // register this instance as the default type holder
        reg.addEntry(null, null, xtp);
    }


////////////////////////////////////
//
// XML Schema Types
//
    private static ObjectIntMap schemaTypes = null;

    /**
     * Fills the shared table only on the first call, mapping the first 49 names of
     * Keywords.xsdTypeNames to their array index, so the array must hold at least 49 names. The
     * static schema queries below read this table, so an XMLTypeProvider must have been
     * constructed before they are used.
     */
    private static void initSchemaTypes() {
        if (null == schemaTypes) {
            String[] types = Keywords.xsdTypeNames;
            schemaTypes = new ObjectIntMap(49);
            // Counts down from index 48 to 0; for example, the name at types[0] maps to 0.
            for (int i = 49; --i >= 0;) {
                schemaTypes.put(types[i], i);
            }
        }
    }

    /**
     * Returns the table index for a name in the XML Schema namespace and -1 for any other
     * namespace, including null.
     */
    static int schemaTypeIndex(String namespaceURI, String localName) {
        
        if ("http://www.w3.org/2001/XMLSchema".equals(namespaceURI)) {
            return schemaTypes.get(localName);
        }
        return -1;
    }


    /**
     * True only for a local name found in the table within the XML Schema namespace.
     */
    static boolean isSchemaType(String namespaceURI, String localName) {

        return ("http://www.w3.org/2001/XMLSchema".equals(namespaceURI) &&
            schemaTypes.containsKey(localName));
    }

    /**
     * A null QName gives FALSE rather than an exception.
     */
    public static Boolean isXsdType(QName qName) {
        return (qName != null &&
            XMLTypeProvider.isSchemaType(qName.namespaceURI, qName.localName))
            ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Matches only when qName is in the XML Schema namespace, its local name equals name, and that
     * name is in the table. name must not be null once qName is in that namespace.
     */
    public static Boolean isXsdTypeNamed(QName qName, String name) {
        boolean match = (qName != null &&
            "http://www.w3.org/2001/XMLSchema".equals(qName.namespaceURI) &&
                name.equals(qName.localName) &&
                schemaTypes.containsKey(name));
        return match ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Same test as isXsdType but excludes anyType, so xs:anyType yields FALSE while other table
     * names yield TRUE.
     */
    public static Boolean isBuiltinXsdType(QName qName) {
        boolean match = (qName != null &&
            XMLTypeProvider.isSchemaType(qName.namespaceURI, qName.localName) &&
            !("anyType".equals(qName.localName)));
        return match ? Boolean.TRUE : Boolean.FALSE;
    }
}
