/*
 * Creates a fresh XSDConstraint for an element id that has no cached component yet.
 */
package xyz.sellevia.xml.xsd;

final class XSDConstraintAssociation extends ComponentAssociation
	{
	XSDConstraintAssociation(Class resultClass)
		{
		super(resultClass);
		}

	@Override
	final XSDComponent create(DiagramKit session, Object elementId)
		{
		return new XSDConstraint(session, elementId);
		}
	}
