/*
 * Creates a fresh XSDAttributeGroupAbnormality when the owner's attrMap holds nothing for the
 * element id yet.
 */
package xyz.sellevia.xml.xsd;

final class XSDAttributeGroupAbnormalityAssociation extends AttributeAssociation
	{
	XSDAttributeGroupAbnormalityAssociation(Class resultClass)
		{
		super(resultClass);
		}

	@Override
	final XSDGroupMember createAssociated(DiagramKit session, Object elementId)
		{
		return new XSDAttributeGroupAbnormality(session, elementId);
		}
	}
