/*
 * Gathers what the diagram needs to draw one schema element, either a local element or reference
 * (first constructor) or a global element (second). Its main layout is an ElementBox. Its content
 * layout puts the type content, each alternative and a constraints box in a ChildListBox, or falls
 * back to the main layout when none of these applies. Each substitute becomes its own layout that
 * copies this element's occurrence settings, and copyFrom passes later settings on to them. In
 * selfOnly mode the content is sized, and when substitutes exist it is hung under the element box
 * with connectors.
 */
package xyz.sellevia.xml.xsd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.util.CollectionUtil;
import xyz.sellevia.xml.QName;

final class XSDElementLayout extends Occurrence {

	String name, namespace;
	boolean isReference;
	private XSDType type;
	private String defaultValue;
	boolean hasComplexType;
	boolean nillable = false;
	Collection constraintList;

	private List alternatives = null;
	private AssertionList constraintsBox = null;
	List substitutes = null;

	//--------------------------------------------------------------------
	//
	//	Inline use.
	//
	//--------------------------------------------------------------------

	XSDElementLayout(XSDElement element, boolean detectQualifiedName, boolean withSubstitutes) {
		super(element, detectQualifiedName);
		// A reference takes its name from the element and its nillable flag from the global
		// target, but leaves type and defaultValue unset, so its content layout falls back to the
		// element box.
		if (element.reference != null) {
			//-- reference to the global element
			name = element.getName();
			isReference = true;
			XSDGlobalElement g = element.reference;
			nillable = g.nillable;
			if (withSubstitutes && g.substitutes != null)
				buildSubstitutes(g.substitutes);
		} else {
			QName qname;
			// namespace holds the QName prefix; without a QName a placeholder name is drawn
			// instead.
			if ((qname = element.getQName()) != null) {
				name = qname.getLocalName();
				namespace = qname.getPrefix();
			} else {
				//-- can't render, name is missing
				name = "element ???";
			}
			//this is a local element (property)
			type = element.type;
			defaultValue = element.getDefaultValue();
			if (element.alternatives != null)
				buildAlternatives(element.alternatives);
			if (!CollectionUtil.isEmpty(null))
				constraintsBox = new AssertionList(kit, "constraints", null);
		}
		//-- common render
		XSDElement felement = element;
		// The content kind comes from the referenced global element's type when there is one,
		// otherwise from the local type; a missing type gives false.
		XSDType simpleType = felement.reference != null ? felement.reference.type : felement.type;
		hasComplexType = simpleType != null ? simpleType.isSimpleContent() : false;
		constraintList = element.getConstraintList();
	}

	//--------------------------------------------------------------------
	//
	//	Top level usage.
	//
	//--------------------------------------------------------------------

	XSDElementLayout(XSDGlobalElement element, boolean detectQualifiedName, boolean withSubstitutes) {
		super(element, detectQualifiedName);
		name = detectQualifiedName ? element.getQualifiedName() : element.getName();
		type = element.type;
		defaultValue = element.getDefaultValue();
		hasComplexType = element.type != null ? element.type.isSimpleContent() : false;
		nillable = element.nillable;
		constraintList = element.getConstraintList();
		if (element.alternatives != null)
			buildAlternatives(element.alternatives);
		if (!CollectionUtil.isEmpty(element.assertions))
			constraintsBox = new AssertionList(kit, "constraints", element.assertions);
		if (withSubstitutes && element.substitutes != null)
			buildSubstitutes(element.substitutes);
	}

	/**
	 * Wraps each alternative in its own layout, in list order.
	 */
	private void buildAlternatives(List list) {
		alternatives = new ArrayList();
		for (Iterator j = list.iterator(); j.hasNext(); ) {
			XSDAlternative m = (XSDAlternative) j.next();
			alternatives.add(new XSDAlternativeLayout(m));
		}
	}

	/**
	 * Each substitute is built with its own substitutes enabled, so they expand recursively. Each
	 * then takes this element's occurrence settings, and its copyFrom passes them on down its own
	 * substitutes.
	 */
	private void buildSubstitutes(List list) {
		substitutes = new ArrayList();
		for (Iterator j = list.iterator(); j.hasNext(); ) {
			XSDGlobalElement g = (XSDGlobalElement) j.next();
			XSDElementLayout m = new XSDElementLayout(g, false, true);
			m.copyFrom(this);
			substitutes.add(m);
		}
	}

	//-- substitutes take the same settings as this element
	@Override
	final void copyFrom(Occurrence gg) {
		// Applies the settings here first, then to each substitute, which forwards them to its own
		// substitutes.
		super.copyFrom(gg);
		if (substitutes != null) {
			for (Iterator i = substitutes.iterator(); i.hasNext(); ) {
				XSDElementLayout ee = (XSDElementLayout) i.next();
				ee.copyFrom(gg);
			}
		}
	}

	//--------------------------------------------------------------------
	//
	//	CONSTRUCTIVE RENDER
	//
	//--------------------------------------------------------------------

	@Override
	final DiagramNode createLayout() {
		return new ElementBox(this);
	}

	@Override
	public final DiagramNode create() {
		return getLayout();
	}

	//-- content layout
	@Override
	final DiagramNode createAltLayout() {
		DiagramNode cc;
		// && binds tighter than ||, so content is built for a non-empty type or for any
		// alternatives or constraints; a type that is only empty falls back to the element box.
		if (type != null && !type.isEmptyType() || alternatives != null || constraintsBox != null) {
			List all = new ArrayList();
			if (type != null)
				all.add(DiagramNode.createContent(kit, type, defaultValue));
			if (alternatives != null) {
				for (Iterator i = alternatives.iterator(); i.hasNext(); ) {
					XSDAlternativeLayout alt = (XSDAlternativeLayout) i.next();
					DiagramNode altnode = alt.createAltLayout();
					// Alternatives whose layout is null are left out.
					if (altnode != null)
						all.add(altnode);
				}
			}
			if (constraintsBox != null) {
				DiagramNode altnode = constraintsBox.createAltLayout();
				all.add(altnode);
			}
			cc = new ChildListBox(this, all);
		} else {
			cc = getLayout();
		}
		if (selfOnly) {
			ElementBox lh = (ElementBox) cachedLayout;
			// With no content, cc is the element box itself, so a new empty list box is made to
			// hold the substitutes beneath it.
			if (substitutes != null) {
				//-- substitutes need a separate content node attached to the element box
				if (cc == lh)
					cc = new ChildListBox(this, null);
				lh.layoutChildren(cc);
			}
			// The height is the content's extent, raised to minSize when useMinSize is on: extent
			// 12 with minSize 20 gives 20.
			int height = cc.getExtent();
			if (settings.useMinSize)
				height = Math.max(height, settings.minSize);
			cc.resizeText(height);
			if (substitutes != null) {
				lh.drawConnectors(cc, height + (int) cc.root.getLayoutBounds().getMinX());
			}
			return cc;
		} else {
			return cc;
		}
	}

}
