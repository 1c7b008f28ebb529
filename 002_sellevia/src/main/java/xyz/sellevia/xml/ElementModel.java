package xyz.sellevia.xml;

import xyz.sellevia.api.dsm.AttributeDefinition;
import xyz.sellevia.api.dsm.DSMElementType;

/**
 * This class represents an XML element declaration or
 * some kind of child structure under an element.
 */
public final class ElementModel extends ParagraphBuffer
		implements AttributeDefinition {

	private DSMElementType elementType;

	String name = null; // qualified name of child element

	private int depth = 0;

	private boolean fromUserData = false;

	ElementModel() {
	}

	/**
	 * setElementType marks an ElementDecl as having a default.
	 */
	ElementModel(final DSMElementType decl) {
		setElementType(decl);
	}

	/**
	 * This is the only constructor that can make isRequired return true.
	 */
	ElementModel(final ElementDecl definition, final boolean fromUserData) {
		this.elementType = definition;
		definition.hasDefault = true;
		this.fromUserData = fromUserData;
	}

	final DSMElementType getElementType() {
		return elementType;
	}

	final void setElementType(final DSMElementType elementType) {
		this.elementType = elementType;
		if (elementType instanceof ElementDecl) {
			((ElementDecl) elementType).hasDefault = true;
		}
	}

	/**
	 * Returns null when the element type is not an ElementDecl.
	 */
	final ElementDecl getDefinition() {
		if (elementType instanceof ElementDecl) {
			return (ElementDecl) elementType;
		} else {
			return null;
		}
	}

	/**
	 * Requires a non-null element type, which the no-argument constructor does not set.
	 */
	@Override
	public final String getDescription() {
		return elementType.getDisplayName();
	}

	/**
	 * A null name keeps the current name.
	 */
	final void setName(final String qname) {
		if (qname != null) {
			this.name = qname;
		}
	}

	@Override
	public final Object getDefaultValue() {
		return name;
	}

	final void setDepth(final int depth) {
		this.depth = depth;
	}

	@Override
	public final int getMinOccurs() {
		return depth;
	}

	@Override
	public final boolean isRequired() {
		return fromUserData;
	}

}
