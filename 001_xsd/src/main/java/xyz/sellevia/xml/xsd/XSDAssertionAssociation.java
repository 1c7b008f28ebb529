/*
 * Creates a fresh XSDAssertion for an element id that has no cached component yet.
 */
package xyz.sellevia.xml.xsd;

final class XSDAssertionAssociation extends ComponentAssociation
	{
	XSDAssertionAssociation(Class resultClass)
		{
		super(resultClass);
		}

	@Override
	final XSDComponent create(DiagramKit session, Object elementId)
		{
		return new XSDAssertion(session, elementId);
		}
	}
