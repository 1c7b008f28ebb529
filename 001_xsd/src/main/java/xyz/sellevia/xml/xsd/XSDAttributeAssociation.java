/*
 * Creates a fresh XSDAttribute when the owner's attrMap has no entry for the element.
 */
package xyz.sellevia.xml.xsd;

final class XSDAttributeAssociation extends AttributeAssociation
	{
	XSDAttributeAssociation(Class resultClass)
		{
		super(resultClass);
		}

	@Override
	final XSDGroupMember createAssociated(DiagramKit session, Object elementId)
		{
		return new XSDAttribute(session, elementId);
		}
	}
