/*
 * Describes one DSM type for a DsmManager: its id, display name, settings and documentation. It
 * also lazily produces both the DSMType handler and the DsmSchema built from it. The handler comes
 * from one of three sources given at construction: a ready DSMType, a TypeHolder, or a class name
 * loaded through the manager's class loader. It is initialized with this definition until that
 * succeeds. setUrl reads documentation texts and links from a settings URL into the docs map, and
 * getDoc reads them back with any linked documents appended. Instances sort by display name,
 * ignoring case.
 */
package xyz.sellevia.dsm;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.QueryContext;
import xyz.sellevia.api.dsm.DSMTypeDescriptor;
import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.api.dsm.TypeHolder;
import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

public final class DsmTypeDefinition
	implements DSMTypeDescriptor
{
	private DsmManager owner;
	private String id;
	private String name;
	private DocumentSink properties = null;

	private TypeHolder factory = null;
	private String className = null;
	private DSMType dsmType = null;
	/**
	 * Set only after initialize returns normally, so a failed initialization is tried again on the
	 * next loadDsmType call.
	 */
	private boolean initialized = false;
	private URL configUrl = null;
	/**
	 * Values are Strings for '.doc' keys and plain settings, but URL arrays for '.doc.url' keys;
	 * getDoc casts each by its key suffix.
	 */
	private HashMap docs = new HashMap();
	private DSMElementType elementType = null;

	/**
	 * Built on the first getSchema call; until construction succeeds it stays null, so a failed
	 * build is attempted again on the next call.
	 */
	private DsmSchema schema = null;

	DsmTypeDefinition(DsmManager owner, String id, String name,
		DocumentSink properties, String className)
	{
		this(owner, id, name, properties);
		this.className = StringUtil.normalize(className);
	}

	DsmTypeDefinition(DsmManager owner, String id, String name,
		DocumentSink properties, TypeHolder factory)
	{
		this(owner, id, name, properties);
		this.factory = factory;
	}

	DsmTypeDefinition(DsmManager owner, String id, String name,
		DocumentSink properties, DSMType handler)
	{
		this(owner, id, name, properties);
		dsmType = handler;
	}

	private DsmTypeDefinition(DsmManager owner, String id, String name,
		DocumentSink properties)
	{
		this.owner = owner;

		this.id = id;  // identifier

		if (name != null)
			name = name.trim();
		// A null or blank name falls back to the id, so toString and compareTo still have text to
		// use.
		this.name = name != null && name.length() > 0 ? name : id;  // name

		this.properties = properties;
	}

	final void setConfigUrl(URL url)
	{
		configUrl = url;
	}

// Design -----------------------------------------------------

	@Override
	public final String toString()
	{
		return name;
	}

	// DSMTypeDescriptor

	@Override
	public final String getId()
	{
		return id;
	}

	public final String getName()
	{
		return name;
	}

// Documentation ----------------------------------------------

	@Override
	public final String getDocumentation()
	{
		String doc;
		List urls;

		// The 'doc.url' setting, split on ';', takes precedence over 'doc'; each piece is resolved
		// against configUrl. An IOException while reading turns its own text into the
		// documentation.
		if (!(urls = StringUtil.split((String) properties.get("doc.url"), ';')).isEmpty())
			try
			{
				URL[] u = new URL[urls.size()];

				for (int i = 0; i < u.length; i++)
					u[i] = PathUrlUtil.resolveResource(configUrl, (String) urls.get(i),
						this.getClass(), false);

				doc = PathUrlUtil.joinDocs(u);
			}
			catch (IOException ioe)
			{
				doc = ioe.toString();
			}
		else
			if ((doc = (String) properties.get("doc")) == null)
				doc = StringUtil.EMPTY;

		return doc;
	}

	public final String getDescriptionHtml()
	{
	  StringBuffer sb = new StringBuffer();
	  String doc;

		sb.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" valign=\"top\">");
		String rowFormat = "<tr><td style=\"white-space:nowrap\"><font size=\"-1\"><b>%1%&nbsp;</b></font></td><td style=\"white-space:nowrap\"><code>&nbsp;</code></td><td>%2%</td></tr>";
		// Replacing %1% with itself keeps that placeholder, so codeRowFormat is a second two-slot
		// template whose value cell is wrapped in code tags.
		String codeRowFormat = StringUtil.format(rowFormat, "%1%", "<code>%2%</code>");

		StringUtil.appendFormatted(sb, StringUtil.format(rowFormat, "%1%", "<i>%2%</i>"), "DSM Type:", StringUtil.encodeHtml(name));
		StringUtil.appendFormatted(sb, codeRowFormat, "ID:", StringUtil.encodeHtml(id));

		if (configUrl != null)
		{
		  // Shows the file path when the URL maps to a file, otherwise the URL text.
		  File file = PathUrlUtil.fileFromUrl(configUrl);

			StringUtil.appendFormatted(sb, codeRowFormat, "Config File:",
				file != null ? file.toString() : configUrl.toString());
		}

		sb.append("</table>");

		if ((doc = getDocumentation()).length() > 0)
			sb.append("<p>").append(doc);

		return sb.toString();
	}

// Properties -------------------------------------------------

	// DSMTypeDescriptor

	@Override
	public final DocumentSink getSettings()
	{
		return properties;
	}

// Configuration URL ------------------------------------------

	// DSMTypeDescriptor

	@Override
	public final URL getUrl()
	{
		return configUrl;
	}

	/**
	 *	Loads documentation texts, documentation URLs and other
	 *	settings from the given URL.<p>
	 */

	// DSMTypeDescriptor

	@Override
	public final void setUrl(URL newUrl)
		throws IOException
	{
	  DocumentSink settings;
	  Enumeration keys;

		(settings = new DocumentSink()).loadUrl(newUrl);
		keys = settings.propertyNames();

		while (keys.hasMoreElements())
		{
		  String key = (String) keys.nextElement();
		  // Each value is resolved against the loaded settings and trimmed before any of the
		  // branches below use it.
		  String merge = settings.getResolvedProperty(key, (Properties) settings).trim();

			if (key.endsWith(".doc.url"))
			{
			  List urls;

				// an empty URL list is skipped: this key must only hold URL[]
				if (merge.length() > 0 && !(urls = StringUtil.split(merge, ';')).isEmpty())
				{
					try
					{
					  URL[] u = new URL[urls.size()];

						for (int i = 0; i < u.length; i++)
							u[i] = new URL(newUrl, (String) urls.get(i));

						docs.put(key, u);
					}
					catch (MalformedURLException mue)
					{
					  // ".doc.url" -> ".doc"
					  String xkey = key.substring(0, key.length() - 8 + 4);
					  String old = (String) docs.get(xkey);

						if (old == null || old.length() == 0)
							merge = mue.toString();
						else
							merge = old + "<p>" + mue.toString();

						docs.put(xkey, merge);
					}
				}
			}
			else if (key.endsWith(".doc"))
			{
			  // An empty value leaves the entry untouched. Otherwise the new text comes first,
			  // with any earlier text for the key after a paragraph break.
			  String old = (String) docs.get(key);

				if (merge == null || merge.length() == 0)
					continue;

				if (old == null || old.length() == 0)
					;
				else
					merge = merge + "<p>" + old;

				docs.put(key, merge);
			}
			else
				docs.put(key, merge);
		}
	}

// Documentation (internal) -----------------------------------

	private String getDoc(String key)
	{
	  // Combines the plain text under key.doc with the documents linked under key.doc.url, text
	  // first. With neither present, the result is the empty string.
	  String found = (String) docs.get(key + ".doc");
	  URL[] u = (URL[]) docs.get(key + ".doc.url");

		if (u != null)
		{
		  StringBuffer sb = new StringBuffer();

			if (found != null)
				sb.append(found);

			found = PathUrlUtil.appendDocsParagraphs(sb, u).toString();
		}

		if (found != null)
			return found;

		return StringUtil.EMPTY;
	}

	final String getTypeDoc(String name)
	{
	  String doc;

		// Only '#CUSTOM' has a fallback: two bundled reference pages, used when no documentation
		// is configured.
		if ((doc = getDoc(name)).length() == 0)
			if (name.equals("#CUSTOM"))
				doc = PathUrlUtil.joinResourceDocs(getClass(),
					"/xyz/sellevia/resources/doc/refs/custom_et.htm;"
					+ "/xyz/sellevia/resources/doc/refs/custom_elements.htm");

		return doc;
	}

	final String getChildDoc(String name, Element2 e)
	{
		// With an element named 'row' and child 'cell', this reads 'row.child.cell.doc'; with no
		// element, the child name alone is the key.
		return getDoc((e != null ? StringUtil.format("%1%.child.%2%", e.getName(), name) : name));
	}

	final boolean isContainingTypes(String name)
	{
		return MathUtil.toBoolean((String) docs.get(StringUtil.substitute("%1%.show.containingTypes", name)), true);
	}

	final String getAttrDoc(String name, Element2 e)
	{
		// Uses '*' in place of the element name when no element is given, so 'x' alone reads
		// '*.attr.x.doc'.
		return getDoc(StringUtil.format("%1%.attr.%2%", (e != null ? e.getName() : "*"), name));
	}

// DSM Type ---------------------------------------------------

	@Override
	public final DSMElementType getElementType()
	{
		if (elementType == null)
			elementType = new WildcardElementType();

		return elementType;
	}

	@Override
	public final QueryContext getContext()
	{
		return owner.getConfig();
	}

	final DSMType loadDsmType()
		throws DSMException
	{
		// The handler is resolved once. A TypeHolder wins; otherwise the class is loaded by name,
		// and the manager's handler for that class is preferred over a new instance.
		if (dsmType == null)
		{
			if (factory != null)
				dsmType = factory.getType();
			else
			{
				if (className == null)
					throw newInitError("DSM Type class not specified!");

			  Class clazz;

				try
				{
					clazz = owner.getConfig().getClassLoader().loadClass(className);
				}
				catch (ClassNotFoundException cnfe)
				{
					throw newInitError(
						StringUtil.substitute("Cannot load DSM Type class.\nClass not found: %1%", className));
				}

				if ((factory = owner.getHandler(clazz)) != null)
					dsmType = factory.getType();
				else
				{
				  Object instance;

					try
					{
						// Any Throwable from creating the instance is wrapped with the class name.
						instance = clazz.newInstance();
					}
					catch (Throwable t)
					{
						throw wrapInitError(t,
							StringUtil.substitute("When creating an instance of DSM Type class: %1%",
								clazz.getName()));
					}

					try
					{
						// A class that does not implement DSMType fails this cast.
						dsmType = (DSMType) instance;
					}
					catch (ClassCastException cce)
					{
						throw newInitError(
							StringUtil.substitute("The provided DSM Type class '%1%'\nis not an implemention xyz.sellevia.api.dsm.DSMType interface!",
								clazz.getName()));
					}
				}
			}
		}

		// Initialization is separate from creation, so a handler created on an earlier call is
		// reused while initialize is retried.
		if (!initialized)
			try
			{
				dsmType.initialize(this);
				initialized = true;
			}
			catch (Throwable t)
			{
				throw wrapInitError(t, null);
			}

		return dsmType;
	}

// Config -----------------------------------------------------

	final DsmSchema getSchema()
		throws DSMException
	{
		if (schema == null)
			schema = new DsmSchema(this);

		return schema;
	}

// private ----------------------------------------------------

	private DSMException wrapInitError(Throwable t, String message)
	{
	  // The optional message comes first, then a line naming this type.
	  StringBuffer sb = new StringBuffer();

		if (message != null)
			sb.append(message).append('\n');

		StringUtil.appendSubstituted(sb, "When initializing DSM Type '%1%'", name);

		// A SelleViaException is passed in its own form; any other Throwable is wrapped.
		if (t instanceof SelleViaException)
			return new DSMException((SelleViaException) t, sb.toString());
		else
			return new DSMException(t, t, sb.toString());
	}

	private DSMException newInitError(String message)
	{
	  StringBuffer sb = new StringBuffer();

		sb.append(message).append('\n');
		StringUtil.appendSubstituted(sb, "When initializing DSM Type '%1%'", name);

		return new DSMException(sb.toString());
	}

	@Override
	public final int compareTo(Object another)
	{
	  DSMTypeDescriptor other = (DSMTypeDescriptor) another;

		// Compares display names ignoring case, through toString on both sides.
		return toString().compareToIgnoreCase(other.toString());
	}
}
