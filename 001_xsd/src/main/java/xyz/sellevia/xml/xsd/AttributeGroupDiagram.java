/*
 * Holds the name, sub-label and framing mode of an attribute group for the diagram.
 * createAltLayout turns it into an AttributeGroupBox, which reads these fields.
 */
package xyz.sellevia.xml.xsd;

import javafx.scene.paint.Color;

import xyz.sellevia.xml.QName;

final class AttributeGroupDiagram extends AttributesBlock implements DiagramItem
{
	AttributeGroupDiagram(XSDAttributeGroup grp, boolean list)
	{
		super(grp, list);
		framed = list;

		name = grp.getDisplayName();
		subLabel = grp.getSubLabel();
		
		// Only list mode adds the group's members, which a framed box stacks inside its frame.
		if (list)
			for (XSDGroupMember m: grp.attributes)
				addAttribute(m, 1);
	}
	
	AttributeGroupDiagram(XSDAttributeGroupAbnormality lda)
	{
		super(lda, false);
		
		XSDAttributeGroup g = lda.group;
		if (g != null)
		{
			name = g.getDisplayName();
			subLabel = g.getSubLabel();
		}
		else
		{
			QName q = lda.getQName();
			// Without a group or a QName the name falls back to a fixed placeholder; framed stays
			// false here.
			name = q != null ? q.getFullName() : "attributeGroup ???";
			subLabel = lda.getSubLabel();
		}
	}
	
	String name, subLabel;
	/** Drawn as a frame with its members (list mode) rather than as a header alone. */
	boolean framed;
	
	static final Color borderColor = Color.rgb(0x66, 0x66, 0x66);
	
	@Override
	protected final DiagramNode createAltLayout()
	{
		return new AttributeGroupBox(this);
	}
}
