/*
 * Keeps an ordered list of TemplateElements and forwards every value-store query to its parent
 * context. The mutators attach each new element through setParentSection and then updateContext,
 * which resends the template to that element as message 4 once a template is found. readFrom fills
 * the list from a TemplateParser until the section's end token, and writeTo writes the elements
 * between an open tag and a tag end. Messages, attachToTemplate calls and traversal events go to
 * the elements in list order; an event stops at the first element that matches it.
 */
package xyz.sellevia.element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.util.property.ValueStore;

/**
 * Base of SelleVia section elements: an ordered list of template elements.
 */
public class Section extends ForwardingElementContext implements ValueWriter {

	/**
	 * Holds TemplateElement instances in document order; the list order is the order used for
	 * dispatch, event matching and writing.
	 */
	protected List elements = new ArrayList();
	private String name, templateName;
	/**
	 * Name id that ends the child loop in readFrom.
	 */
	private int endToken;
	/**
	 * Line numbers set by readFrom from the parser and by writeTo from the writer's line count.
	 */
	protected int startPosition, endPosition;
	
	public Section(ElementContext parent, String name, String templateName, int endToken) {
		super(parent);
		this.name = name;
		this.templateName = templateName;
		this.endToken = endToken;
	}

	/**
	 * Each child is duplicated through copy() and its parent section is moved to the new section,
	 * so the two sections share no element instances.
	 */
	protected Section(ElementContext parent, Section other) { // Make a copy with new parent
		super(parent);
		this.name = other.name;
		this.templateName = other.templateName;
		this.endToken = other.endToken;
		List otherElements = other.elements;
		for (Iterator i = otherElements.iterator(); i.hasNext();) {
			TemplateElement element, ec;
			(ec = (element = (TemplateElement) i.next()).copy()).setParentSection(this);
			elements.add(ec);
		}
	}

	public Section copyFor(ElementContext parent) {
		return new Section(parent, this);
	}

	/**
	 * Returns true only if every element accepts the type; an empty section returns true.
	 */
	public final boolean allowsContext(Element2 et) {
		for (Iterator i = elements.iterator(); i.hasNext();) {
			TemplateElement elementtype;
			if (!(elementtype = (TemplateElement) i.next()).acceptsElementType(et)) {
				return false;
			}
		}
		return true;
	}

	// forward getters, setters to parent
	
	@Override
	public Object getPropertyValue(int index) { return parent.getPropertyValue(index); }
	@Override
	public boolean isSetLocally(int index) { return parent.isSetLocally(index); }
	@Override
	public boolean isSpecified(int index) { return parent.isSpecified(index); }
	@Override
	public boolean hasEntry(int index) { return parent.hasEntry(index); }

	@Override
	public ValueStore getChild(int index) { return parent.getChild(index); }
	
	@Override
	public final ValueStore getParentStore() { return parent.getParentStore(); }
	
	/**
	 * Passes the store to the parent context's setParent, so it is the parent whose store parent
	 * changes.
	 */
	@Override
	public final void setParent(ValueStore parent) { this.parent.setParent(parent); }

	
	// elements access
	
	public final List getElements() {
		return elements;
	}

	/**
	 * An out-of-range position is clamped instead of failing: with 3 elements, position 7 appends
	 * at the end and position -2 inserts at the front.
	 */
	public void insertElement(int position, TemplateElement element) {
		try {
			elements.add(position, element);
		} catch (IndexOutOfBoundsException ioobe) { // position zu drastisch
			if (position < 0) { // vorne möglich
				elements.add(0, element);
			} else { // folglich hinten
				elements.add(element);
			}
		}
		element.setParentSection(this);
		// Runs after setParentSection so that getTemplateContext can resolve the template through
		// this section.
		element.updateContext();
	}

	public void addElement(TemplateElement element) {
		elements.add(element);
		element.setParentSection(this);
		element.updateContext();
	}

	/**
	 * indexOf finds the first element equal to oldElement; false means nothing changed.
	 */
	public boolean replaceElement(TemplateElement oldElement, TemplateElement element) {
		int position = elements.indexOf(oldElement);
		if (position >= 0) {
			elements.set(position, element);
			element.setParentSection(this);
			element.updateContext();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes only the first occurrence and returns false when the element is absent.
	 */
	public final boolean removeElement(TemplateElement element) {
		return elements.remove(element);
	}

	public final int indexOfElement(TemplateElement element) {
		return elements.indexOf(element);
	}

	public final boolean isFirstElement(TemplateElement element) {
		return elements.indexOf(element) == 0;
	}

	/**
	 * Uses the first occurrence, so an element listed twice is judged by its earlier position.
	 */
	public final boolean isLastElement(TemplateElement element) {
		return elements.indexOf(element) == elements.size() - 1;
	}

	public final int getElementCount() {
		return elements.size();
	}


	@Override
	public void dispatchMessage(int id, Object[] args) {
		for (Iterator i = elements.iterator(); i.hasNext();) {
			((TemplateElement) i.next()).dispatchMessage(id, args);
		}
	}
	
	/**
	 * The section caches its parent's template before the children attach, so children that
	 * resolve through this section find it; an exception from one child leaves the following
	 * children unattached.
	 */
	@Override
	public void attachToTemplate() throws TemplateException {
		super.attachToTemplate();

		for (Iterator i = elements.iterator(); i.hasNext();) {
			TemplateElement element = (TemplateElement) i.next();
			element.attachToTemplate();
		}
	}


	// event handling

	boolean handleEvent(TemplateTraversal traversal) {
		for (Iterator i = elements.iterator(); i.hasNext();) {
			TemplateElement element = (TemplateElement) i.next();
			if (element.matchesEvent(traversal)) {
				return true;
			}
		}
		return false;
	}

	// property loading, writing

	public boolean readProperty(int propertyId, TemplateParser in) throws IOException, TemplateException {
		return false;
	}

	public void writeHeader(IndentWriter out) {
	}

	/**
	 * Attributes are read before the body, and expectEnd is required after the end token has been
	 * seen.
	 */
	public void readFrom(TemplateParser in) throws IOException, TemplateException {
		in.readAttributes(this);
		startPosition = in.currentLine();
		int propertyId;

		// anything that is not a section property is read as a child element
		while ((propertyId = in.nextName()) != endToken) {
			if (readProperty(propertyId, in)) 
				continue;
			
			TemplateElement element = in.readElement(this, propertyId);
			elements.add(element);
		}
		in.expectEnd();
		endPosition = in.currentLine();
	}

	/**
	 * startPosition is taken before the open tag, and endPosition after the outdent but before the
	 * tag end, which carries templateName rather than name.
	 */
	public final void writeTo(IndentWriter out) {
		startPosition = out.getLineCount();
		
		out.writeOpenTag(name, this);			
		out.indent();
		writeHeader(out);
		for (Iterator i = elements.iterator(); i.hasNext();) {
			TemplateElement element = (TemplateElement) i.next();
			out.writeNode(element);
		}
		out.outdent();
		endPosition = out.getLineCount();
		out.writeTagEnd(templateName);
	}

	/**
	 * Sections accept no string properties.
	 */
	@Override
	public boolean setStringProperty(int propertyId, String value) {
		return false;
	}

	/**
	 * Sections write no disabled flag.
	 */
	@Override
	public void appendDisabledFlag(IndentWriter out, StringBuffer s) {

	}

}
