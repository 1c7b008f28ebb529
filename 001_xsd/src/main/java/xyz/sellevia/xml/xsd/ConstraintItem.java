package xyz.sellevia.xml.xsd;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import xyz.sellevia.xml.QName;

/**
 * Identity constraint item; a referring constraint shows the reference name but takes its parts
 * from the referenced one. Without a QName the name is "???".
 */
public final class ConstraintItem extends DiagramComponent implements DiagramItem
{
	String label6;
	String refName;
	boolean usesRef;
	List parts = new ArrayList();
	
	ConstraintItem(XSDConstraint src) {
		super(src);
		
		label6 = src.typeName;
		if(src.referenced != null) {
			refName = src.getReferName();
			usesRef = true;
			src = src.referenced;
		} else {
			QName qName = src.getQName();
			refName = qName != null ? qName.getDisplayName() : "???";
		}
		
		if(src.annotation != null)
			parts.add(new ConstraintNode(kit,src.annotation,src.annotationText));
		
		if(src.selector != null)
			parts.add(new ConstraintNode(src.selector));
		
		if(src.fields != null) {
			for(XSDConstraintField field : (Vector<XSDConstraintField>) src.fields)
				parts.add(new ConstraintNode(field));
		}
	}
	
	@Override
	protected final DiagramNode createAltLayout() {
		return new CalloutFrame(this);
	}
	
}
