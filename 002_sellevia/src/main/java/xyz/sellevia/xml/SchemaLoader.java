/*
 * Loads a set of XSD files with the Xerces XS loader and turns the resulting schema model into
 * ElementDecl components for the owning XmlDocumentType. load resolves the locations and installs
 * this object as the DOM error handler. processModel then walks named model groups, top-level
 * element declarations and, when includeAllTypes is set, named type definitions. processElement,
 * processType and processParticle recurse into one another. Each new component is registered in
 * elementComponents under a string key before its content is processed, so a repeated or recursive
 * reference finds the existing component instead of building it again.
 */
package xyz.sellevia.xml;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.xerces.dom.DOMXSImplementationSourceImpl;
import org.apache.xerces.impl.xs.util.StringListImpl;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSImplementation;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSModelGroupDefinition;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.DOMImplementation;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.util.ObjectPool;
import xyz.sellevia.util.StringUtil;

/**
 * Also acts as the DOMErrorHandler installed on the XSLoader in load, so schema problems arrive
 * through handleError rather than as exceptions.
 */
public final class SchemaLoader implements DOMErrorHandler {
	/**
	 * Document type that supplies naming, pseudo-element and child-reference helpers and receives
	 * the finished components.
	 */
	private XmlDocumentType owner;
	/**
	 * Semicolon-joined source locations, after resolution, used only to build error and warning
	 * messages.
	 */
	private String fileList;
	/**
	 * Set from isDocType on each load. When true, named non-built-in types become their own
	 * "%"-prefixed components that element components attach to, instead of being merged into each
	 * element.
	 */
	private boolean includeAllTypes;
	/**
	 * Most recent error-severity DOMError reported during loading; it is reset at the start of
	 * load and checked after loadURIList returns.
	 */
	private DOMError lastError;
	
	/**
	 * Maps a key from buildElementKey or buildTypeKey to its ElementDecl. A component is put here
	 * before its content is processed, which stops recursion on self-referencing declarations.
	 */
	private HashMap elementComponents;
	/**
	 * Maps each XSModelGroup to its named XSModelGroupDefinition. It is filled first in
	 * processModel so that processParticle can recognise group content.
	 */
	private HashMap groupDefinitions;
	/**
	 * Recycles ElementModel objects for child references that turn out not to need per-use data;
	 * it is cleared after each load.
	 */
	private ObjectPool bufferPool;
	
	SchemaLoader(XmlDocumentType owner) {
		elementComponents = new HashMap();
		groupDefinitions = new HashMap();
		bufferPool = new ObjectPool(10, 100);
		this.owner = owner;
	}
	
	/**
	 * A type counts as built-in only when it is named and XMLTypeProvider recognises its namespace
	 * and name as a schema type; anonymous types never do.
	 */
	private static boolean isBuiltIn(XSTypeDefinition type) {
		if (type.getAnonymous()) {
			return false;
		}
		String namespace = type.getNamespace();
		if (XMLTypeProvider.isSchemaType(namespace, type.getName())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Expects sources to hold String locations. When resolver is non-null, each location is
	 * resolved through it first, and the resolver also answers resource requests made by the
	 * loader.
	 */
	final void load(List sources, CatalogResolver resolver,
			 		boolean isDocType) {
		try {
			int n = sources.size();
			StringListImpl locations;
			if (resolver != null) {
				String[] tmp = new String[n];
				for (int i = 0; i < n; i++) {
					String path = (String) sources.get(i);
					tmp[i] = XMLTypeProvider.resolveWith(resolver, path, null);
				}
				fileList = StringUtil.join(tmp, ';');
				locations = new StringListImpl(tmp, n);
			}
			else {
				fileList  = StringUtil.join(sources, ';');
				locations = new StringListImpl(
								(String[]) sources.toArray(new String[n]), n);
			}
			// State is reset before loading, so on a second call elementComponents starts again
			// from only the owner's pseudo-elements.
			includeAllTypes = isDocType;
			lastError = null;
			elementComponents.clear();
			owner.putPseudoElements(elementComponents);
			XSModel model;
			try {
				// load xs schemas into an xsmodel object
				DOMImplementation domi = 
						new DOMXSImplementationSourceImpl()
								.getDOMImplementation("XS-Loader");
				XSImplementation impl = (XSImplementation) domi;
				XSLoader loader = impl.createXSLoader(null);
				DOMConfiguration config = loader.getConfig();
				// With this object registered, validation errors are recorded in lastError instead
				// of aborting the load; the check after loadURIList turns them into a
				// DSMException.
				config.setParameter("error-handler", this);
				if (resolver != null) {
					config.setParameter("resource-resolver", resolver);
				}
				model = loader.loadURIList(locations);
			}
			catch (Exception x) {
				// Exceptions thrown by the loader itself are wrapped with the file list, so the
				// message names every XSD involved.
				throw new DSMException(
						x, 
						x instanceof IOException ? null : x,
						StringUtil.format("When loading XSD file(s): %1%",
								fileList));
			}
			if (lastError != null || model == null) {
				// loading the file-set was unsuccessful;
				// handleError may have passed a DOM error to us,
				// otherwise just say "Unknown Error"
				StringBuffer msg = new StringBuffer();
				if (lastError != null) {
					msg.append("DOM Error: ")
					   .append(lastError.getMessage());
				}
				else {
					msg.append("Unknown Error");
				}
				msg.append('\n');
				StringUtil.appendFormat(msg, 
						"When loading XSD file(s): %1%", fileList);
				throw new DSMException(msg.toString());
			}
			try {
				processModel(model);
			}
			catch (DSMException error) {
				throw new DSMException(
							error, 
							StringUtil.format("When loading XSD file(s): %1%",
									fileList));
			}
			finally {
				// The pool is emptied whether or not processing succeeded, so pooled ElementModel
				// objects never carry over into the next load.
				bufferPool.clear();
			}
		}
		catch (Throwable thrown) {
			// Every throwable, including the DSMExceptions built above, is rethrown unchanged
			// through sneakyThrow, so checked exceptions leave load without being declared.
			throw sneakyThrow(thrown);
		}
	}
	
	/*
	 * @see org.w3c.dom.DOMErrorHandler#handleError(org.w3c.dom.DOMError)
	 */
	@Override
	public final boolean handleError(DOMError error) {
		// Warnings are shown through the owner's config and do not stop loading. An error only
		// replaces lastError, so when several occur the last one is reported. Other severities are
		// ignored here.
		switch (error.getSeverity()) {
			case DOMError.SEVERITY_WARNING:
				StringBuffer msg = new StringBuffer();
				msg.append("DOM Warning: ")
				   .append(error.getMessage());
				msg.append('\n');
				StringUtil.appendFormat(msg, 
						"When loading XSD file(s): %1%", fileList);
				owner.getConfig().ask(msg.toString(), false);
				break;
			case DOMError.SEVERITY_ERROR:
				lastError = error;
				break;
		}
		// Returning true asks the DOM loader to continue past the problem, which lets load inspect
		// lastError afterwards.
		return true;
	}
	
	private void processModel(XSModel model) throws DSMException {
		XSNamedMap lookup;
		// first to collect model-group definitions
		int n = (lookup = 
				model.getComponents(XSConstants.MODEL_GROUP_DEFINITION))
				.getLength();
		// Group definitions are collected before any element, so that processParticle can map a
		// model group back to its named definition.
		for (int i = 0; i < n; i++) {
			XSModelGroupDefinition mgDef = 
					(XSModelGroupDefinition) lookup.item(i);
			groupDefinitions.put(mgDef.getModelGroup(), mgDef);
		}
		// then to collect top-level elements
		n = (lookup = model.getComponents(XSConstants.ELEMENT_DECLARATION))
				.getLength();
		for (int i = 0; i < n; i++) {
			XSElementDeclaration xsdElem = 
					(XSElementDeclaration) lookup.item(i);
			// Top-level elements are keyed by their qualified name alone. A key already present is
			// skipped, for example a pseudo-element or an element created while processing an
			// earlier element's content.
			String key = buildElementKey(xsdElem, null, null);
			if (!elementComponents.containsKey(key)) {
				ElementDecl component = createElementComponent(xsdElem, key);
				processElement(xsdElem, component);
			}
		}
		// collect named types, if so configured
		if (includeAllTypes) {
			n = (lookup = model.getComponents(XSConstants.TYPE_DEFINITION))
					.getLength();
			for (int i = 0; i < n; i++) {
				XSTypeDefinition type = (XSTypeDefinition) lookup.item(i);
				// Anonymous and built-in types get no component of their own; anonymous ones are
				// processed inline with their element.
				if (type.getAnonymous() || isBuiltIn(type)) {
					continue;
				}
				String key = buildTypeKey(type);
				// The type may already exist because an earlier element or base-type reference
				// created it through createTypeComponent.
				if (!elementComponents.containsKey(key)) {
					ElementDecl component = createTypeComponent(type);
					processType(type, component, true);
				}
			}
		}
		// All registered components, pseudo-elements included, are handed over in one array after
		// the whole model has been walked.
		ElementDecl[] components = (ElementDecl[]) elementComponents.values()
									.toArray(new ElementDecl[elementComponents.size()]);
		owner.initElementTypes(components);
	}
	
	/**
	 * Builds the string identity under which a declaration's component is shared. contextDecl and
	 * contextModel are read only for local declarations, so callers pass null for globals. Take a
	 * local element named item inside a component whose display name is order, outside any named
	 * group, and not named-typed in includeAllTypes mode: its key is "order$item".
	 */
	private String buildElementKey(XSElementDeclaration xsdElem, XSObject contextDecl, 
								   ElementDecl contextModel) {
		StringBuffer key = new StringBuffer();
		if (xsdElem.getScope() == XSConstants.SCOPE_GLOBAL) {
			owner.appendQualifiedName(key, xsdElem.getNamespace(), xsdElem.getName());
		}
		else {
			// In includeAllTypes mode a local element with a named type is keyed by its own name
			// plus its type, so matching local declarations in different types share one
			// component.
			if (includeAllTypes) {
				XSTypeDefinition type = xsdElem.getTypeDefinition();
				if (!type.getAnonymous()) {
					owner.appendQualifiedName(key, xsdElem.getNamespace(), xsdElem.getName());
					key.append('%');
					owner.appendQualifiedName(key, type.getNamespace(), type.getName());
					return key.toString();
				}
			}
			// Locals inside a named model group are keyed by the group name prefixed with "!", so
			// every type that references the group shares them.
			if (contextDecl.getType() == XSConstants.MODEL_GROUP_DEFINITION) {
				owner.appendQualifiedName(key, contextDecl.getNamespace(), 
						"!" + contextDecl.getName());
				key.append('$');
				key.append(xsdElem.getName());
			}
			else {
				key.append(contextModel.getDisplayName());
				key.append('$');
				key.append(xsdElem.getName());
			}
		}
		return key.toString();
	}
	
	/**
	 * Creates the component and registers it under key before returning, so callers process its
	 * content only after the recursion guard is in place.
	 */
	private ElementDecl createElementComponent(XSElementDeclaration xsdElem, String key) {
		ElementDecl component;
		if (key.charAt(0) == '#') { // pseudo-element name
			component = new ElementDecl("#"+xsdElem.getName(), key);
			component.attachTo(owner.customType, 0);
		}
		else {
			QName qname = owner.createQName(xsdElem.getNamespace(), xsdElem.getName());
			component = new ElementDecl(qname, key, false);
		}
		elementComponents.put(key, component);
		return component;
	}
	
	private String buildTypeKey(XSTypeDefinition type) {
		return (owner.appendQualifiedName(new StringBuffer(), type.getNamespace(), 
				"%"+type.getName()).toString());
	}
	
	private ElementDecl createTypeComponent(XSTypeDefinition type) {
		ElementDecl component;
		String ns = type.getNamespace();
		// Types in this namespace become custom components named "#%" plus the type name and
		// attach to the owner's custom type, as pseudo-elements do.
		if (ns != null && ns.contentEquals("urn:sellevia-xyz:xml:custom_elements")) {
			component = new ElementDecl("#%"+type.getName(), true);
			component.attachTo(owner.customType, 0);
		}
		else {
			// type names get a "%" prefix
			QName qname = owner.createQName(type.getNamespace(), "%"+type.getName());
			component = new ElementDecl(qname, null, true);
		}
		// Stored under its display name; buildTypeKey lookups elsewhere rely on that name matching
		// the key they build.
		elementComponents.put(component.getDisplayName(), component);
		return component;
	}
	
	/**
	 * Merges a type's annotations, base type, simple value data, attributes and child references
	 * into component. processChildren is false only when recursing into the base of a complex
	 * restriction. The base then contributes attributes and annotations but not its content model,
	 * which the restricting type supplies from its own particle.
	 */
	private void processType(XSTypeDefinition type, ElementDecl component, boolean processChildren) {
		short category = type.getTypeCategory();
		// Built-in types have no annotations or bases to walk here; only simple ones carry value
		// data, and complex built-ins add nothing.
		if (isBuiltIn(type)) {
			if (category == XSTypeDefinition.SIMPLE_TYPE) {
				processSimpleType(component, (XSSimpleTypeDefinition) type);
				if (component.getLevel() != 1 && !component.topLevel) {
					finishType(component);
				}
			}
			return;
		}
		XSObjectList annotations;
		if ((annotations =
				category == XSTypeDefinition.SIMPLE_TYPE
				? ((XSSimpleTypeDefinition) type).getAnnotations()
				: ((XSComplexTypeDefinition) type).getAnnotations()) != null 
				&& annotations.getLength() > 0) {
			// The heading is added only when a named type's notes are merged into an element's own
			// component; in includeAllTypes mode the type has its own component instead.
			if (!includeAllTypes && !type.getAnonymous()) {
				component.appendParagraph(StringUtil.format(
					"<u>Annotation for XSD-type<code> %1%</code></u>:", type.getName()));
			}
			matchAnnotations(component, annotations);
		}
		XSTypeDefinition baseType;
		if ((baseType = type.getBaseType()) != null) {
			boolean complexRestriction =
					category == XSTypeDefinition.COMPLEX_TYPE
					&& ((XSComplexTypeDefinition) type).getDerivationMethod() == XSConstants.DERIVATION_RESTRICTION; 
			// In includeAllTypes mode a named base becomes its own component that this one
			// attaches to, passing 1 for a complex restriction and 0 otherwise. In other cases the
			// base is merged into the same component by recursion, base first.
			if (includeAllTypes && !baseType.getAnonymous() && !isBuiltIn(baseType)) {
				ElementDecl baseComponent = (ElementDecl) elementComponents
												.get(buildTypeKey(baseType));
				if (baseComponent == null) {
					baseComponent = createTypeComponent(baseType); 
					processType(baseType, baseComponent, true);
				}
				component.attachTo(baseComponent, complexRestriction ? 1 : 0);
			}
			else {
				processType(baseType, component, !complexRestriction);
			}
		}
		switch (category) {
			case XSTypeDefinition.SIMPLE_TYPE:
				processSimpleType(component, (XSSimpleTypeDefinition) type);
				// finishType adds comment, PI and namespace references for simple-typed content,
				// unless the component is at level 1 or is top level.
				if (component.getLevel() != 1 && !component.topLevel) {
					finishType(component);
				}
				break;
			case XSTypeDefinition.COMPLEX_TYPE:
				XSComplexTypeDefinition ctype = (XSComplexTypeDefinition) type;
				XSObjectList attrs = ctype.getAttributeUses();
				for (int i = 0, n = attrs.getLength(); i < n; i++) {
					processAttribute((XSAttributeUse) attrs.item(i), component);
				}
				if (processChildren) {
					HashMap childRefs = component.getChildRefs();
					// Top-level components get no comment, PI, text or namespace references, only
					// their content model or simple value.
					if (component.topLevel) {
						switch (ctype.getContentType()) {
						case XSComplexTypeDefinition.CONTENTTYPE_SIMPLE:
							processSimpleType(component, ctype.getSimpleType());
							break;
						case XSComplexTypeDefinition.CONTENTTYPE_ELEMENT:
						case XSComplexTypeDefinition.CONTENTTYPE_MIXED:
							processParticle(ctype.getParticle(), ctype, 
											component, childRefs);
							break;
						}
					}
					else {
						switch (ctype.getContentType()) {
						case XSComplexTypeDefinition.CONTENTTYPE_SIMPLE:
							processSimpleType(component, ctype.getSimpleType());
							// Simple content at level 1 gets no comment or PI references, but
							// still gets the namespace reference added below.
							if (component.getLevel() != 1) {
								owner.putComment(childRefs);
								owner.putPi(childRefs);
							}
							break;
						case XSComplexTypeDefinition.CONTENTTYPE_ELEMENT:
							// Non-top-level components allow comments and processing instructions
							// among element content. Text and CDATA are allowed only in mixed
							// content, and namespace nodes in every case.
							owner.putComment(childRefs);
							owner.putPi(childRefs);
							processParticle(ctype.getParticle(), ctype, 
											component, childRefs);
							break;
						case XSComplexTypeDefinition.CONTENTTYPE_MIXED:
							owner.putTextAndCdata(childRefs);
							owner.putComment(childRefs);
							owner.putPi(childRefs);
							processParticle(ctype.getParticle(), ctype, 
											component, childRefs);
							break;
						}
						owner.putNamespace(childRefs);
					}
					component.setChildRefs(childRefs);
				}
				break;
		}
	}
	
	/**
	 * Adds one childRefs entry per element reachable through particle, keyed by the child's QName,
	 * so a later particle with the same name replaces an earlier one. declScope is the complex
	 * type, or in includeAllTypes mode the named group, whose content is being walked.
	 */
	private void processParticle(XSParticle particle, XSObject declScope, 
								 ElementDecl component, HashMap childRefs) {
		XSTerm term = particle.getTerm();
		switch (term.getType()) {
		case XSConstants.MODEL_GROUP:
			XSModelGroup mGroup = (XSModelGroup) term;
			if (includeAllTypes) {
				// Switching declScope to the named group makes its local elements take group-based
				// keys in buildElementKey.
				XSModelGroupDefinition mgDef = (XSModelGroupDefinition) groupDefinitions.get(mGroup);
				if (mgDef != null) {
					declScope = mgDef;
				}
			}
			XSObjectList particles;
			for (int i = 0, n = (particles = mGroup.getParticles()).getLength();
					i < n; i++) {
				XSParticle child = (XSParticle) particles.item(i);
				processParticle(child, declScope, component, childRefs);
			}
			break;
		case XSConstants.ELEMENT_DECLARATION:
			XSElementDeclaration elemDecl;
			XSComplexTypeDefinition ownerType;
			// Elements declared inside another complex type are skipped here, for example a base
			// type's content seen from a derived type. They are added when that type itself is
			// processed.
			if ((ownerType = 
					(elemDecl = (XSElementDeclaration) term)
							.getEnclosingCTDefinition()) == null
				|| ownerType == declScope) {
				ElementModel child;
				// A pooled ElementModel is reused when one is available; it holds per-use data
				// such as particle annotations or a local default or fixed value.
				if ((child = (ElementModel) bufferPool.pop()) == null) {
					child = new ElementModel();
				}
				ElementDecl childComponent;
				boolean customChild = false;
				String key = buildElementKey(elemDecl, declScope, component);
				if ((childComponent = (ElementDecl) elementComponents.get(key)) == null) {
					childComponent = createElementComponent(elemDecl, key);
					// A newly seen global element is fully processed here, while the particle's
					// own annotations go to the per-use model rather than the shared component.
					if (elemDecl.getScope() == XSConstants.SCOPE_GLOBAL) {
						processElement(elemDecl, childComponent);
						customChild = matchAnnotations(child, particle.getAnnotations());
					}
					else {
						XSTypeDefinition type = elemDecl.getTypeDefinition();
						// In includeAllTypes mode a local element with a named type shares the
						// type's component. Its own annotation and value constraint go to the
						// per-use model through applyElementConstraints.
						if (includeAllTypes && !type.getAnonymous()) {
							if (isBuiltIn(type)) {
								processType(type, childComponent, true);
							}
							else {
								ElementDecl typeComponent = (ElementDecl) elementComponents
										.get(buildTypeKey(type));
								if (typeComponent == null) {
									typeComponent = createTypeComponent(type);
									processType(type, typeComponent, true);
								}
								childComponent.attachTo(typeComponent, 0);
							}
							customChild = applyElementConstraints(elemDecl, child);
						}
						else {
							// In other cases the local element's annotation, type content and
							// value constraint are merged into its own component.
							matchAnnotation(childComponent, elemDecl.getAnnotation());
							processType(type, childComponent, true);
							String constraint = elemDecl.getConstraintValue();
							if (constraint != null) {
								childComponent.setDefaultValue(constraint);
								if (elemDecl.getConstraintType() == XSConstants.VC_FIXED) {
									childComponent.addFlags(2); // fixed value
								}
							}
						}
					}
				}
				else if (elemDecl.getScope() == XSConstants.SCOPE_GLOBAL) {
					// the element must have been already processed
					customChild = matchAnnotations(child, particle.getAnnotations());
				}
				else {
					customChild = applyElementConstraints(elemDecl, child);
				}
				// If there is per-use data, the pooled model is tied to the component. Otherwise
				// the model goes back to the pool and the component's shared self reference is
				// stored instead.
				if (customChild) {
					child.setElementType(childComponent);
				}
				else {
					bufferPool.push(child);
					child = childComponent.getSelfRef();
				}
				childRefs.put(childComponent.qname, child);
			}
			break;
		case XSConstants.WILDCARD:
			// A wildcard particle adds the owner's any-element reference instead of a declaration.
			owner.putAnyElement(childRefs);
			break;
		}
	}
	
	/**
	 * Fills a global element's component from its annotation, type and value constraint. It then
	 * registers the component with its substitution-group head, creating and processing the head
	 * first if it is not yet known.
	 */
	private void processElement(XSElementDeclaration elemDecl, ElementDecl component) {
		matchAnnotation(component, elemDecl.getAnnotation());
		XSTypeDefinition type = elemDecl.getTypeDefinition();
		if (includeAllTypes && !type.getAnonymous() && !isBuiltIn(type)) {
			ElementDecl typeComponent = (ElementDecl) elementComponents
					.get(buildTypeKey(type));
			if (typeComponent == null) {
				typeComponent = createTypeComponent(type);
				processType(type, typeComponent, true);
			}
			component.attachTo(typeComponent, 0);
		}
		else {
			processType(type, component, true);
		}
		String constraint;
		if ((constraint = elemDecl.getConstraintValue()) != null) {
			component.setDefaultValue(constraint);
			if (elemDecl.getConstraintType() == XSConstants.VC_FIXED) {
				component.addFlags(2); // fixed value
			}
		}
		// elemDecl is reused for the head. The recursive processElement follows the head's own
		// affiliation, so a chain of affiliations is walked one head per call.
		if ((elemDecl = elemDecl.getSubstitutionGroupAffiliation()) != null) {
			String key = buildElementKey(elemDecl, null, null);
			ElementDecl headComponent;
			if ((headComponent = (ElementDecl) elementComponents.get(key)) == null) {
				headComponent = createElementComponent(elemDecl, key);
				processElement(elemDecl, headComponent);
			}
			headComponent.addSubstitutionMember(component);
		}
	}
	
	/**
	 * Copies a local element's annotation into the per-use model and stores a default or fixed
	 * value there through setName, with setDepth(2) marking it fixed. Any value constraint forces
	 * the model to be kept.
	 */
	private boolean applyElementConstraints(XSElementDeclaration elemDecl, 
												   ElementModel child) {
		boolean customChild = matchAnnotation(child, elemDecl.getAnnotation());
		String constraint;
		if ((constraint = elemDecl.getConstraintValue()) != null) {
			child.setName(constraint);
			if (elemDecl.getConstraintType() == XSConstants.VC_FIXED) {
				child.setDepth(2); // fixed value
			}
			customChild = true;
		}
		return customChild;
	}
	
	/**
	 * Builds an attribute definition from the declaration's QName and simple-type data. A value
	 * constraint on the attribute use takes precedence over one on the declaration, and only one
	 * of the two is applied.
	 */
	private void processAttribute(XSAttributeUse attrUse, ElementDecl component) {
		XSAttributeDeclaration attrDecl = attrUse.getAttrDeclaration();
		ElementDef attribute = new ElementDef(
						owner.createQName(attrDecl.getNamespace(), 
										  attrDecl.getName()), 
						attrUse);
		processSimpleType(attribute, attrDecl.getTypeDefinition());
		String constraint;
		if ((constraint = attrUse.getConstraintValue()) != null) {
			attribute.setDefaultValue(constraint);
			if (attrUse.getConstraintType() == XSConstants.VC_FIXED) {
				attribute.addFlags(2); // fixed value
			}
		}
		else if ((constraint = attrDecl.getConstraintValue()) != null) {
			attribute.setDefaultValue(constraint);
			if (attrDecl.getConstraintType() == XSConstants.VC_FIXED) {
				attribute.addFlags(2); // fixed value
			}
		}
		matchAnnotation(attribute, attrDecl.getAnnotation());
		component.addAttribute(attribute);
	}
	
	/**
	 * Strips markup from the annotation. Text between '<' and '>' is dropped, and each run of text
	 * between tags is trimmed and offered as its own paragraph. A stray '>' becomes "&gt;".
	 * Example: "<doc>Hi <b>x</b></doc>" offers "Hi", "x" and empty runs. The result is true if any
	 * paragraph was accepted.
	 */
	private static boolean matchAnnotation(ParagraphBuffer paragraphs, XSAnnotation annotation) {
		if (annotation == null) {
			return false;
		}
		String content;
		if ((content = annotation.getAnnotationString()) == null 
			|| content.length() == 0) {
			return false;
		}
		boolean custom = false;
		final int START = 0, TAG = 1;
		int state = START;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < content.length(); i++) {
			char chr = content.charAt(i);
			if (state != START) {
				if (chr == '>') {
					state = START;
				}
				continue;
			}
			switch (chr) {
			case '<':
				if (paragraphs.appendParagraph(buffer.toString().trim())) {
					custom = true;
				}
				buffer.setLength(0);
				state = TAG;
				break;
			case '>':
				buffer.append("&gt;");
				break;
			default:
				buffer.append(chr);
				break;
			}
		}
		if (paragraphs.appendParagraph(buffer.toString().trim())) {
			custom = true;
		}
		return custom;
	}
	
	/**
	 * Every annotation is offered even after one matches, since each call appends its own
	 * paragraphs; the result is true if any was accepted.
	 */
	private boolean matchAnnotations(ParagraphBuffer paragraphs, XSObjectList annotations) {
		boolean custom = false;
		if (annotations != null) {
			int n = annotations.getLength();
			for (int i = 0; i < n; i++) {
				if (matchAnnotation(paragraphs, (XSAnnotation) annotations.item(i))) {
					custom = true;
				}
			}
		}
		return custom;
	}
	
	/**
	 * Fills type with kind, name, value and list data for a simple type by walking derivations
	 * down to a schema built-in. A named built-in is looked up in the Keywords tables through
	 * schemaTypeIndex. An atomic derived type recurses into its base.
	 */
	private void processSimpleType(TypeDefinition type, XSSimpleTypeDefinition sType) {
		int xsType = -1;
		if (!sType.getAnonymous()) {
			int i = XMLTypeProvider
						.schemaTypeIndex(sType.getNamespace(), sType.getName());
			if (i >= 0) {
				type.setKind(xsType = Keywords.typeKinds[i]);
				type.setLocalName(Keywords.typeNames[i]);
				// Built-in list types, matched by their own name, still get the list-style flag.
				if (sType.getVariety() == XSSimpleTypeDefinition.VARIETY_LIST) {
					type.addFlags(1); // list style
				}
			}
		}
		if (xsType < 0) {
			switch (sType.getVariety()) {
			case XSSimpleTypeDefinition.VARIETY_LIST:
				StringBuffer tname = new StringBuffer();
				tname.append("list of ");
				// The item type is processed into the same object first, so its label becomes the
				// suffix; an item type labelled int gives "list of int".
				processSimpleType(type, sType.getItemType());
				if (type.isRequired()) {
					tname.append(type.getLabel());
					type.setKind(2);
				}
				else {
					tname.append(type.getLabel());
					type.addFlags(1); // list style
				}
				type.setQualifiedName(tname.toString());
				break;
			case XSSimpleTypeDefinition.VARIETY_UNION:
				tname = new StringBuffer();
				tname.append("union of (");
				XSObjectList xsTypes;
				if ((xsTypes = sType.getMemberTypes()) != null) {
					// One scratch TypeDefinition is reused for every member and reset after each.
					// Members labelled int and date give "union of (int | date)", and the values
					// of all members are gathered into type.
					TypeDefinition member = new TypeDefinition();
					for (int i = 0, n = xsTypes.getLength(); i < n; i++) {
						processSimpleType(member, (XSSimpleTypeDefinition) xsTypes.item(i));
						if (i > 0) {
							tname.append(" | ");
						}
						tname.append(member.getLabel());
						type.addValues(member.getValues());
						if ((member.getSize() & 1) != 0) {
							type.addFlags(1); // list style
						}
						member.reset();
					}
				}
				tname.append(')');
				type.setKind(2);
				type.setQualifiedName(tname.toString());
				break;
			default:
				// Atomic types recurse until a named built-in is reached, whose kind and name they
				// inherit.
				processSimpleType(type, (XSSimpleTypeDefinition) sType.getBaseType());
				break;
			}
		}
		// Checked after kind and name are set, so clearValues drops values gathered from a base or
		// from union members and keeps only this type's own enumeration.
		if ((sType.getDefinedFacets() & XSSimpleTypeDefinition.FACET_ENUMERATION) != 0) {
			type.clearValues();
			StringList enumSet;
			for (int i = 0, n = (enumSet = sType.getLexicalEnumeration()).getLength(); 
					i < n; i++) {
				type.addValue(enumSet.item(i));
			}
		}
	}
	
	private void finishType(ElementDecl component) {
		// adds comment, processing-instruction and namespace child references
		HashMap childRefs = component.getChildRefs();
		owner.putComment(childRefs);
		owner.putPi(childRefs);
		owner.putNamespace(childRefs);
		component.setChildRefs(childRefs);
	}
	
	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
