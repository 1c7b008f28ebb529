/*
 * Creates a fresh XSDAttributeWildcard when the owner's attrMap has no member for the given
 * element id.
 */
package xyz.sellevia.xml.xsd;

final class XSDAttributeWildcardAssociation extends AttributeAssociation
	{
	XSDAttributeWildcardAssociation(Class resultClass)
		{
		super(resultClass);
		}

	@Override
	final XSDGroupMember createAssociated(DiagramKit session, Object elementId)
		{
		return new XSDAttributeWildcard(session, elementId);
		}
	}
