/*
 * Wraps a parsed DOM Document as the root model node and manages its namespace bindings.
 * Construction sets the document attributes and, when the model has a namespace type, walks the
 * whole tree once to collect the declared xmlns attributes. Bindings live in three structures that
 * must stay in step: each element's 'NS_BINDINGS' user-data list, the flat bindings list and
 * bindingsByPrefix. bindPrefix and refreshBinding change them and call refreshModel to clear
 * cached state of affected ElementNodes. resolveNamespace, resolvePrefix and getDefaultNamespace
 * read them by walking up from a scope node.
 */
package xyz.sellevia.xml;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * This class represents an open XML document.
 */
public final class XmlDocumentModel extends TagNode {

	XmlDocumentModel(final XmlDocumentSet parent, final Document doc,
			final String version, final URL url) {
		super(parent, doc);
		// The document model is its own owner document, of type #DOCUMENT, and it is fully
		// populated on construction.
		setElementType(model.documentType);
		this.context = this;
		putAttr(new ElementIdAttr("elementId", this, doc.getDocumentElement()));
		baseUri = url.toString();
		populated = true;
		setAttr("xmlDecl", version);
		setAttr("xmlName", PathUrlUtil.fileNameOf(url));
		// A local file URL without a host becomes an absolute file system path. If toURI fails,
		// for example on unescaped spaces, the URL file part with platform separators is used
		// instead. Other URLs keep their text.
		if (StringUtil.isEmpty(url.getHost()) && "file".equals(url.getProtocol())) {
			File file;
			try {
				file = new File(url.toURI());
			} catch (Exception e) {
				file = new File(url.getFile().replace('/', File.separatorChar));
			}
			setAttr("xmlURI", file.getAbsolutePath());
		} else {
			setAttr("xmlURI", baseUri);
		}
		// Namespace bindings are tracked only when namespaceType is set; bindPrefix also refuses
		// to bind otherwise.
		if (model.namespaceType != null) {
			registerNamespaces(doc.getDocumentElement());
			setListAttr("namespaces", bindings);
		}
	}

	final Document getDomDocument() {
		return (Document) node;
	}

	public final ElementNode findById(final String id) {
		// Depends on the DOM knowing which attributes are ID-typed; null when no element has that
		// ID.
		Element element = ((Document) node).getElementById(id);
		return (element != null) ? getModelElement(element) : null;
	}

	public final ElementNode getModelElement(final Element element) {
		// Reuses the ElementNode stored in the element's 'XMLModelElement' user data, otherwise
		// creates a new one.
		ElementNode obj;
		if ((obj = (ElementNode) element.getUserData("XMLModelElement"))
				!= null) {
			return obj;
		} else {
			return new ElementNode(this, element);
		}
	}

	@Override
	public final String getDisplayName() {
		// Produces 'xmlName (xmlURI)', for example 'a.xml (/tmp/a.xml)'.
		StringBuffer displayName = new StringBuffer();
		displayName.append(getAttributeValue("xmlName"));
		displayName.append(' ').append('(');
		displayName.append(getAttributeValue("xmlURI"));
		displayName.append(')');
		return displayName.toString();
	}

	///////////////////////////////////////////////////////////////////////////
	// Namespace management
	///////////////////////////////////////////////////////////////////////////

	private List bindings = new ArrayList();

	// used by resolveNamespace() and getDefaultNamespace();
	// in case of duplicate prefix entries, points to List instead of NamespaceBinding
	private HashMap bindingsByPrefix = new HashMap();

	/**
	 * Depth-first walk that records only explicitly specified attributes named 'xmlns' (empty
	 * prefix) or 'xmlns:p' (prefix p); names such as 'xmlnsx' are skipped. An element gets its own
	 * list only when it has at least one binding.
	 */
	private void registerNamespaces(final Element element) {
		if (element == null) {
			return;
		}

		NamedNodeMap attributes = element.getAttributes();
		if (attributes != null) {
			List namespaces = null;
			int n = attributes.getLength();
			for (int i = 0; i < n; i++) {
				Attr attr = (Attr) attributes.item(i);

				if (! attr.getSpecified()) {
					continue;
				}

				String attrName = attr.getName();
				if (! attrName.startsWith("xmlns")) {
					continue;
				}

				NamespaceBinding xmlns;
				if (attrName.length() == 5) {	// "xmlns"
					xmlns = new NamespaceBinding(this, element, StringUtil.EMPTY,
							attr.getValue(), true);
				} else if (attrName.charAt(5) == ':') {
					xmlns = new NamespaceBinding(this, element,
							attrName.substring(6), attr.getValue(), true);
				} else {
					continue;
				}
				if (namespaces == null) {
					namespaces = new ArrayList();
					element.setUserData("NS_BINDINGS", namespaces, null);
				}
				namespaces.add(xmlns);
				bindings.add(xmlns);
				indexBinding(xmlns);
			}
		}

		Node child = element.getFirstChild();
		while (child != null) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				registerNamespaces((Element) child);
			}
			child = child.getNextSibling();
		}
	}

	/**
	 * The first binding for a prefix is stored alone; the second replaces it with a List holding
	 * both, and later ones are appended. For example, prefix 'a' declared on three elements maps
	 * to a List of three.
	 */
	private void indexBinding(final NamespaceBinding xmlns) {
		Object prefixEntry = bindingsByPrefix.get(xmlns.prefix);
		if (prefixEntry == null) { // no collision, save found xmlns
			bindingsByPrefix.put(xmlns.prefix, xmlns);
		} else {
			List duplicateEntries;
			if (prefixEntry instanceof List) {
				duplicateEntries = (List) prefixEntry;
			} else {
				bindingsByPrefix.put(xmlns.prefix, duplicateEntries = new ArrayList());
				duplicateEntries.add((NamespaceBinding) prefixEntry);
			}
			duplicateEntries.add(xmlns);
		}
	}

	/**
	 * Finds the nearest element at or above context and works only there. An existing binding of
	 * the prefix is changed unless it came from the document (original); otherwise a new
	 * non-original binding is added and indexed. Returns false without namespaceType, for an
	 * original binding, or when no element is found going upward. The subtree's cached model state
	 * is cleared after each change.
	 */
	final boolean bindPrefix(final Node context, final String prefix, final String uri) {
		if (model.namespaceType == null) {
			return false;
		}

		Node scope = context;
		while (scope != null) {
			if (scope.getNodeType() == Node.ELEMENT_NODE) {
				List namespaces;
				if ((namespaces = (List) scope.getUserData("NS_BINDINGS")) != null) {
					Iterator iter = namespaces.iterator();
					while (iter.hasNext()) {
						NamespaceBinding xmlns = (NamespaceBinding) iter.next();
						if (xmlns.prefix.equals(prefix)) {
							if (xmlns.original) {
								return false;
							}
							xmlns.namespaceUri = uri;
							refreshModel((Element) scope);
							return true;
						}
					}
				} else {
					namespaces = new ArrayList();
					scope.setUserData("NS_BINDINGS", namespaces, null);
				}
				NamespaceBinding xmlns = new NamespaceBinding(this, (Element) scope, prefix, uri, false);
				namespaces.add(xmlns);
				bindings.add(xmlns);
				indexBinding(xmlns);
				refreshModel((Element) scope);
				return true;
			}
			scope = scope.getParentNode();
		}
		return false;
	}

	/**
	 * Brings the binding for prefix on element in line with its actual xmlns attribute. If the
	 * attribute exists, a matching binding is updated or a new original one is added and indexed.
	 * If it is gone, the last matching binding is removed from all three structures only if it is
	 * original; a matching non-original binding stays and ends the search.
	 */
	final void refreshBinding(final Element element, final String prefix) {
		List bindingList = (List) element.getUserData("NS_BINDINGS");
		String attrName = (prefix.length() > 0) ? "xmlns:"+ prefix : "xmlns";
		if (element.hasAttribute(attrName)) { // add or update xmlns
			String uri = element.getAttribute(attrName);
			if (bindingList != null) {
				Iterator iter = bindingList.iterator();
				while (iter.hasNext()) {
					NamespaceBinding binding = (NamespaceBinding) iter.next();
					if (binding.prefix.equals(prefix)) {
						binding.updateNamespace(uri, true);
						return;
					}
				}
			} else {
				bindingList = new ArrayList();
				element.setUserData("NS_BINDINGS", bindingList, null);
			}
			NamespaceBinding binding = new NamespaceBinding(this, element, prefix, uri, true);
			bindingList.add(binding);
			bindings.add(binding);
			indexBinding(binding);
			refreshModel(element);
		} else {
			if (bindingList != null) {
				int n = bindingList.size();
				while (--n >= 0) {
					NamespaceBinding binding = (NamespaceBinding) bindingList.get(n);
					if (binding.prefix.equals(prefix)) {
						if (binding.original) {
							bindingList.remove(n);
							bindings.remove(binding);
							NamespaceBinding variable = binding;
							XmlDocumentModel object = this;
							Object obj;
							if ((obj = object.bindingsByPrefix.get((variable).prefix))
									!= null) {
								if (obj instanceof List) {
									List list;
									if ((list = (List) obj).remove(variable)) {
										// A duplicate list reduced to one entry collapses back to
										// that single binding, so the fast lookups see a
										// NamespaceBinding again. The list cannot become empty
										// here because it held at least two entries.
										if (list.size() == 1) {
											object.bindingsByPrefix.put((variable).prefix, list.get(0));
										}
									}
								} else if (obj == variable) {
									object.bindingsByPrefix.remove((variable).prefix);
								}
							}
							refreshModel(element);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Resets the caches of each ElementNode attached to element or its descendants; elements with
	 * no attached ElementNode are skipped, but their children are still visited.
	 */
	final void refreshModel(final Element element) {
		ElementNode tag;
		if ((tag = (ElementNode) element.getUserData("XMLModelElement")) != null) {
            tag.resetCaches();
		}
		Node child = element.getFirstChild();
		while (child != null) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				refreshModel((Element) child);
			}
			child = child.getNextSibling();
		}
	}

	/**
	 * A null prefix means the default namespace, and other prefixes are trimmed. With one binding
	 * for the prefix, its URI is returned only if scope lies at or below the declaring element.
	 * With duplicates, the nearest ancestor element declaring the prefix wins. Otherwise 'xml'
	 * maps to the XML namespace and anything else gives null.
	 */
	final String resolveNamespace(Node scope, final String rawPrefix) {
		String prefix = (rawPrefix != null) ? rawPrefix.trim() : StringUtil.EMPTY;
		Object entry;
		if ((entry = bindingsByPrefix.get(prefix)) instanceof NamespaceBinding) {
			// fast lookup by prefix when no duplicates exist
			NamespaceBinding xmlns = (NamespaceBinding) entry;
			Element declarationScope = xmlns.element;
			while (scope != null) {
				if (scope == declarationScope) {
					return xmlns.namespaceUri;
				}
				scope = scope.getParentNode();
			}
		} else if (entry != null) { // a List of duplicate entries
			// fully qualified lookup by prefix for selected scope
			while (scope != null) {
				if (scope.getNodeType() == Node.ELEMENT_NODE) {
					List namespaces;
					if ((namespaces = (List) scope.getUserData("NS_BINDINGS")) != null) {
						Iterator iter = namespaces.iterator();
						while (iter.hasNext()) {
							NamespaceBinding xmlns = (NamespaceBinding) iter.next();
							if (xmlns.prefix.equals(prefix)) {
								return xmlns.namespaceUri;
							}
						}
					}
				}
				scope = scope.getParentNode();
			}
		}
		if (prefix.equals("xml")) {
			return "http://www.w3.org/XML/1998/namespace";
		}
		return null;
	}

	/**
	 * Walks up from scope. At each element, a non-empty prefix bound to the URI wins at once, and
	 * an empty prefix is returned only when that element has no non-empty match; for example,
	 * xmlns and xmlns:a bound to one URI on the same element give 'a'. Falls back to 'xml' for the
	 * XML namespace, else null.
	 */
	final String resolvePrefix(Node scope, final String namespaceUri) {
		if (! bindings.isEmpty()) {
			while (scope != null) {
				if (scope.getNodeType() == Node.ELEMENT_NODE) {
					List namespaces;
					if ((namespaces = (List) scope.getUserData("NS_BINDINGS")) != null) {
						Iterator iter = namespaces.iterator();
						String prefix;
						boolean hasEmptyPrefix = false;
						while (iter.hasNext()) {
							NamespaceBinding xmlns = (NamespaceBinding) iter.next();
							if (xmlns.namespaceUri.equals(namespaceUri)) {
								prefix = xmlns.prefix;
								if (prefix.length() > 0) {
									return prefix;
								}
								hasEmptyPrefix = true;
							}
						}
						if (hasEmptyPrefix) {
							return StringUtil.EMPTY;
						}
					}
				}
				scope = scope.getParentNode();
			}
		}
		if ("http://www.w3.org/XML/1998/namespace".equals(namespaceUri)) {
			return "xml";
		} else {
			return null;
		}
	}

	/**
	 * Same lookup as resolveNamespace for the empty prefix but without the 'xml' fallback; null
	 * when no default namespace is in scope.
	 */
	final String getDefaultNamespace(Node scope) {
		Object entry;
		if ((entry = bindingsByPrefix.get(StringUtil.EMPTY)) instanceof NamespaceBinding) {
			// fast lookup by prefix when no duplicates exist
			NamespaceBinding xmlns = (NamespaceBinding) entry;
			Element declarationScope = xmlns.element;
			while (scope != null) {
				if (scope == declarationScope) {
					return xmlns.namespaceUri;
				}
				scope = scope.getParentNode();
			}
		} else if (entry != null) { // a List of duplicate entries
			// fully qualified lookup by prefix for selected scope
			while (scope != null) {
				if (scope.getNodeType() == Node.ELEMENT_NODE) {
					List namespaces;
					if ((namespaces = (List) scope.getUserData("NS_BINDINGS")) != null) {
						Iterator iter = namespaces.iterator();
						while (iter.hasNext()) {
							NamespaceBinding xmlns = (NamespaceBinding) iter.next();
							if (xmlns.prefix.length() == 0) {
								return xmlns.namespaceUri;
							}
						}
					}
				}
				scope = scope.getParentNode();
			}
		}
		return null;
	}

	/**
	 * URL text of the document as given to the constructor.
	 */
	String baseUri;

}
