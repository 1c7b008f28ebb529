/*
 * XSD 1.1 content component that holds an assertion's test string, is drawn as an AssertionFigure,
 * and exposes test as a query property.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.xml.XMLDomain;

public class XSDAssertion extends ContentComponent
	{
	final static Class runtimeClass = XSDAssertion.class;

	String	test;
	
	XSDAssertion(DiagramKit session, Object elementId) { super(session, elementId); }

	@Override
	final boolean isXSD11() { return true; }
	
	@Override
	final DiagramItem createDiagramNode()
		{
		return new AssertionFigure(this);
		}
	
	final static void registerProperties(FunctionRegistry registry)
		{
		registry.declareProperties(XMLDomain.DOMAIN, runtimeClass, new PropertyDef[] {
				new PropertyDef("test", ValueTypes.STRING, 16, new AssertionTestHandler()) });
		}
	}
