/*
 * Collects what the diagram shows for an identity constraint: its schema tag name, a display name,
 * and parts for the parent, the selector and each field, in that order. createAltLayout draws it
 * in a CalloutFrame.
 */
package xyz.sellevia.xml.xsd;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import xyz.sellevia.xml.QName;

public final class ConstraintItem extends XSDComponentRenderer implements DiagramItem
{
	String tagName;
	String refName;
	boolean usesRef;
	List parts = new ArrayList();
	
	ConstraintItem(XSDConstraint src) {
		super(src);
		
		tagName = src.getSchemaTagName();
		// A reference takes its name from the reference and its parts from the constraint it
		// points to; a null QName shows "???".
		if(src.ref != null) {
			refName = src.getReferName();
			usesRef = true;
			src = src.ref;
		} else {
			QName qName = src.getQName();
			refName = qName != null ? qName.getFullName() : "???";
		}
		
		if(src.parent != null)
			parts.add(new ConstraintNode(kit,src.parent.getQName(),src.parent));
		
		if(src.selector != null)
			parts.add(new ConstraintNode(src.selector));
		
		if(src.list != null) {
			for(XSDConstraintField field : (Vector<XSDConstraintField>) src.list)
				parts.add(new ConstraintNode(field));
		}
	}
	
	@Override
	protected final DiagramNode createAltLayout() {
		return new CalloutFrame(this);
	}
	
}
