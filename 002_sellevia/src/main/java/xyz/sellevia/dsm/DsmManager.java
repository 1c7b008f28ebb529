package xyz.sellevia.dsm;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import xyz.sellevia.anysource.AnyDsmType;
import xyz.sellevia.api.QueryContext;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMRepository;
import xyz.sellevia.api.dsm.TypeHolder;
import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

public final class DsmManager implements DSMRepository
{

	// --------------------------------------------------------------------------
	// ---------------------------------------------------------------- globals

	private DocumentEngine config;

	// --------------------------------------------------------------------------
	// ---------------------------------------------------------------- tables

	/**
	 * Map<URL configURL, URL configURL>
	 * -- a set of loaded URLs (to prevent duplicate loading)
	 */
	private HashMap				loadedUrls		=new HashMap();

	/**
	 * Map<String typeEntryKey, {@link DsmTypeEntry} typeEntryValue>
	 */
	private HashMap				typeEntries		=new HashMap();

	/**
	 * Map<String typeId, {@link DsmTypeDefinition} typeDefinition>
	 */
	private HashMap				types			=new HashMap();

	/**
	 * Map<Class handlerClass, {@link TypeHolder} handlerInstance>
	 */
	private HashMap				handlersByClass	=new HashMap();

	// --------------------------------------------------------------------------
	// ---------------------------------------------------------------- state

	/** Id of the type last returned by a lookup */
	private String				currentTypeId	=null;

	// **************************************************************************
	// ****************************************************************** create

	/**
	 * @param ctx a DocumentEngine instance
	 */
	public DsmManager(QueryContext ctx)
	{
		// The context must be a DocumentEngine; any other QueryContext implementation makes this
		// cast throw ClassCastException.
		this.config	=(DocumentEngine)ctx;

		// load 'any' type
		AnyDsmType any=new AnyDsmType();
		String typeId=AnyDsmType.getTypeKey();
		DsmTypeDefinition tdef=
			new DsmTypeDefinition(this, typeId,
				AnyDsmType.getDisplayName(), AnyDsmType.getDefaults(), any);

		// The 'any' type is registered before any config is loaded, so a config property with the
		// same id is skipped by loadTypes and never replaces it.
		types.put(typeId, tdef);
	}

	/**
	 * @return the engine context this manager was created with
	 */
	public final QueryContext getConfig()
	{
		return config;
	}

	// /////////////////////////////////////////////////////
	// //////////////////////////////////// TypeHolder methods

	/**
	 * Registers a type holder for the given class
	 * @param holder an instance of TypeHolder
	 * @param refName the class the holder is registered for
	 */
	@Override
	public final void bind(TypeHolder holder, Class refName)
	{
		handlersByClass.put(refName, holder);
	}

	/**
	 * @return the type holder registered for the class, if any
	 */
	final TypeHolder getHandler(Class key)
	{
		return (TypeHolder)handlersByClass.get(key);
	}

	// **************************************************************************
	// ********************************************************** loading logic

	/**
	 * Creates type definitions for all types of the document that are not defined yet.
	 * @param doc config properties
	 * @param configUrl the url the config was loaded from
	 * @param holder the type holder for the new types, or null to use their '.class' property
	 * @return the new type definitions, or null if none
	 */
	private List loadTypes(DocumentSink doc, URL configUrl, TypeHolder holder)
	{
		// load_defaults
		DocumentSink defs=
			new DocumentSink(config.getSettings());
		// Gives the config the directory of its own file as the THIS_DIR default.
		defs.setProperty("THIS_DIR", new File(configUrl.getFile()).getParent());
		doc.resolveReferences(defs, false);

		// iterate properties and create type configs
		List typeConfigs=null;

		for(Enumeration e=doc.propertyNames(); e.hasMoreElements();)
		{
			String typeId=(String)e.nextElement();
			// The first definition of an id wins. Ids defined by an earlier load, or by the
			// constructor, are never redefined.
			if(types.containsKey(typeId)) continue; // skips already defined types

			// verify it is a type-level property (typeId.name) ...
			String type=doc.getProperty(typeId+".name");
			// Only ids that have a "<id>.name" property define a type. Dotted keys such as
			// "foo.name" are skipped here too, because "foo.name.name" is absent.
			if(type == null) continue;

			// build type config
			DocumentSink typeDoc=doc.subset(typeId);

			// 'defs' is reused as the macro scope
			defs.clear();
			// The shared 'defs' was cleared just above, so values from the previous type do not
			// carry into this type's macro scope.
			typeDoc.copySubset("macro", defs);
			typeDoc.resolveReferences(defs, true);

			DsmTypeDefinition tc;
			// A non-null holder overrides the '.class' property. Without a holder, className is
			// null when the config has no '.class' entry.
			if(holder != null)
			{
				tc=new DsmTypeDefinition(this, typeId, type,
						typeDoc, holder);
			}
			else
			{
				String className=doc.getProperty(typeId+".class");
				tc=new DsmTypeDefinition(this, typeId, type,
						typeDoc, className);
			}

			// remember where loaded from
			tc.setConfigUrl(configUrl);

			types.put(typeId, tc);

			if(typeConfigs == null) typeConfigs=new ArrayList();
			typeConfigs.add(tc);
		}

		// The URL is recorded even when it produced no new types, so load() will not read it
		// again. It is not recorded if the loop throws.
		loadedUrls.put(configUrl, configUrl);
		// Returns null rather than an empty list when nothing new was defined.
		return typeConfigs;
	}

	/**
	 * @return all defined types, maybe empty
	 */
	public final Iterator sortedTypes()
	{
		List all=new ArrayList(types.values());
		// Requires the type definitions to be mutually Comparable; otherwise sort throws
		// ClassCastException.
		Collections.sort(all);
		return all.iterator();
	}

	/**
	 * Loads a config resource unless it is already loaded
	 * @param path the config resource path
	 * @param holder the type holder for the loaded types, or null
	 * @return the new type definitions, or null
	 */
	@Override
	public final List load(String path, TypeHolder holder) throws IOException
	{
		List typeConfigs=null;

		URL url=PathUrlUtil.resolveResource(null, path, this.getClass(),
				true);
		// An already loaded URL returns null without being read again, the same result as a config
		// that defines no new types.
		if(!loadedUrls.containsKey(url))
		{
			DocumentSink doc=new DocumentSink();
			doc.loadUrl(url);
			typeConfigs=loadTypes(doc, url, holder);
		}

		return typeConfigs;
	}

	/**
	 * Load and register a &lt;type > config<br>
	 * If a type entry is registered for the file extension, uses its handler
	 * @param path
	 * @return the new type definitions, or null
	 */
	public final List loadByName(String path) throws IOException
	{
		String ext=PathUrlUtil.extensionOf(path);

		// determine holder from loaded configs
		DsmTypeEntry entry=(DsmTypeEntry)typeEntries.get(ext);
		// Falls back to the default entry, which addEntry stores under the null key when the type
		// id is null or empty.
		if(entry == null) entry=(DsmTypeEntry)typeEntries.get(null);

		TypeHolder holder=null;
		if(entry != null) holder=entry.handler;

		return load(path, holder);
	}

	/**
	 * @return all loaded urls (as Collection&lt;URL configUrl>)
	 */
	@Override
	public final List listAll()
	{
		return new ArrayList(loadedUrls.values());
	}

	// /////////////////////////////////////////////////////
	// //////////////////////////////////// configuration

	@Override
	public final void addEntry(String typeId, String pattern, TypeHolder handler)
	{
		DsmTypeEntry entry = new DsmTypeEntry(typeId, pattern, handler);

		// Entries are keyed by type id, so a later entry for the same id replaces the earlier one.
		// All default entries share the single null key.
		this.typeEntries.put(entry.getKey(), entry);
	}

	/**
	 * Iterator over all entries with a non-null key
	 * @return Iterator<DsmTypeEntry configEntry>
	 */
	public final Iterator typeEntryIterator()
	{
		List list=new ArrayList(typeEntries.size());
		for(Iterator it=typeEntries.values().iterator(); it.hasNext();)
		{
			DsmTypeEntry cfg=(DsmTypeEntry)it.next();
			// Leaves out the default entry stored under the null key.
			if(cfg.getKey() == null) continue;
			list.add(cfg);
		}

		return list.iterator();
	}

	// //////////////////////////////////////////////////////////////////////
	// --------------------------------------------- lazy load logic

	// --------------------------------------------- get/sync

	/**
	 * @return the schema of the type
	 * @throws DSMException if the type is unknown
	 */
	public final DsmSchema getType(String typeId) throws DSMException
	{
		if(StringUtil.isEmpty(typeId))
			throw new DSMException("Null or empty DSM Type ID");

		// No lazy loading here: only types that are already defined are found.
		DsmTypeDefinition tdef=(DsmTypeDefinition)types.get(typeId);
		if(tdef == null)
		{
			throw new DSMException(
				StringUtil.format("Unknown DSM Type ID '%1%'", typeId));
		}

		// The schema is fetched before the current id changes, so if getSchema throws, the current
		// type stays as it was.
		DsmSchema schema = tdef.getSchema();

		// update context
		this.currentTypeId	=typeId;

		return schema;
	}

	/**
	 * Load a type from url base
	 */
	public final DsmSchema loadTypeFromUrl(String typeId, URL baseUrl)
	throws DSMException
	{
		if(StringUtil.isEmpty(typeId))
			throw new DSMException("Null or empty DSM Type ID");

		DsmTypeDefinition tdef=(DsmTypeDefinition)types.get(typeId);
		if(tdef == null)
		{
			DocumentSink doc=null;
			URL url;

			StringBuffer sb=new StringBuffer();
			// Tries each registered extension in HashMap order, which is unspecified. For example,
			// typeId "foo" with ext "dsm" probes "foo.dsm". The first file that defines typeId
			// ends the search.
			for(Iterator it=typeEntries.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry=(Map.Entry)it.next();
				String ext=(String)entry.getKey();
				if(ext == null) continue;

				// resolve path
				sb.setLength(0);
				sb.append(typeId).append('.').append(ext);
				url=PathUrlUtil.resolveUrl(baseUrl, sb.toString(), true);
				// A URL that was already loaded had all of its new types defined at that time, so
				// it cannot supply a missing id now.
				if(url == null || loadedUrls.containsKey(url)) continue;

				// load
				if(doc == null) doc=new DocumentSink();
				else doc.clear();

				try
				{
					doc.loadUrl(url);
				}
				catch(IOException iox)
				{
					// Any other failure is wrapped in a DSMException and stops the search.
					continue;	// no such file: try the next extension
				}
				catch(Throwable x)
				{
					throw new DSMException(x, x,
							StringUtil.format("When loading DSM Type config file:\n%1%",
												url.toString()));
				}

				// config
				DsmTypeEntry typeEntry=(DsmTypeEntry)entry.getValue();
				// Every other new type in this file stays registered as well, even if typeId is
				// never found.
				loadTypes(doc, url, typeEntry.handler);

				tdef=(DsmTypeDefinition)types.get(typeId);
				if(tdef != null) break;
			}

			// did not find
			if(tdef == null) throw new DSMException(
				StringUtil.format("Unknown DSM Type ID '%1%'", typeId));
		}

		DsmSchema schema = tdef.getSchema();

		// update context
		this.currentTypeId	=typeId;

		return schema;
	}

	/**
	 * Load a type from file base
	 */
	public final DsmSchema loadTypeFromFile(String typeId, String baseDir)
	throws DSMException
	{
		if(StringUtil.isEmpty(typeId))
			throw new DSMException("Null or empty DSM Type ID");

		DsmTypeDefinition tdef=(DsmTypeDefinition)types.get(typeId);
		if(tdef == null)
		{
			DocumentSink doc=null;
			File file;
			URL url;

			StringBuffer sb=new StringBuffer();
			for(Iterator it=typeEntries.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry entry=(Map.Entry)it.next();
				String ext=(String)entry.getKey();
				if(ext == null) continue;

				// resolve path
				sb.setLength(0);
				sb.append(typeId).append('.').append(ext);
				file=new File(baseDir, sb.toString());
				if(loadedUrls.containsKey(file)) continue;

				// load
				if(doc == null) doc=new DocumentSink();
				else doc.clear();

				// Unlike the URL variant, type creation runs inside this try, so its runtime
				// failures are also wrapped in DSMException.
				try
				{
					doc.loadFile(file);

					DsmTypeEntry typeEntry=(DsmTypeEntry)entry.getValue();
					url=file.toURL();
					loadTypes(doc, url, typeEntry.handler);

					tdef=(DsmTypeDefinition)types.get(typeId);
					if(tdef != null) break;
				}
				catch(IOException iox)
				{
					continue;	// no such file: try the next extension
				}
				catch(Throwable x)
				{
					throw new DSMException(x, x,
							StringUtil.format("When loading DSM Type config file:\n%1%",
												file.toString()));
				}
			}

			// did not find
			if(tdef == null) throw new DSMException(
				StringUtil.format("Unknown DSM Type ID '%1%'", typeId));
		}

		DsmSchema schema = tdef.getSchema();

		// update context
		this.currentTypeId	=typeId;

		return schema;
	}

	/**
	 * @return the definition of the current type, or null
	 */
	public final DsmTypeDefinition getCurrentType()
	{
		// Null until a lookup has succeeded.
		return (currentTypeId != null) ? (DsmTypeDefinition)types.get(currentTypeId) : null;
	}
}
