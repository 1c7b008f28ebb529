/*
 * Gives each diagram element at most one XSD component per DiagramKit session, creating it on the
 * first query and returning the same object afterwards. Fifteen query functions, one per component
 * class, each take a single element argument and share evaluate; subclasses only supply create for
 * their class. The session's componentsByElement map is the shared store, so whichever function is
 * called first for an element fixes that element's component class.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.xml.XMLDomain;

abstract class ComponentAssociation extends BaseQuery
	{
	ComponentAssociation(Class resultClass)
		{
		super(resultClass);
		}

	/**
	 * Invoked only when the cache has no entry; evaluate stores the returned component under
	 * elementId in componentsByElement.
	 */
	abstract XSDComponent create(DiagramKit session, Object elementId);

    /**
     * Every function uses the same one-argument definition, so each is called with exactly one GOM
     * element.
     */
    final static void registerComponentFunctions(FunctionRegistry registry)
		{
		final ArgDef arg = new ArgDef("comp", GOMElement.CLASS);  
		registry.declareFunction("XSDComponent", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDComponentAssociation(XSDComponent.runtimeClass));
		registry.declareFunction("XSDElement", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDElementAssociation(XSDElement.runtimeClass));
		registry.declareFunction("XSDGlobalElement", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDGlobalElementAssociation(XSDGlobalElement.runtimeClass));
		registry.declareFunction("XSDType", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDTypeAssociation(XSDType.typeClass));
		registry.declareFunction("XSDGroup", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDGroupFactory(XSDGroup.runtimeClass));
		registry.declareFunction("XSDGroupRef", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDGroupRefFactory(XSDGroupRef.runtimeClass));
		registry.declareFunction("XSDCompositor", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDCompositorFactory(XSDCompositor.runtimeClass));
		registry.declareFunction("XSDElementWildcard", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDElementWildcardFactory(XSDElementWildcard.runtimeClass));
		registry.declareFunction("XSDGlobalAttribute", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDGlobalAttributeFactory(XSDGlobalAttribute.runtimeClass));
		registry.declareFunction("XSDAttributeGroup", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDAttributeGroupAssociation(XSDAttributeGroup.runtimeClass));
		registry.declareFunction("XSDAlternative", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDAlternativeAssociation(XSDAlternative.runtimeClass));
		registry.declareFunction("XSDAssertion", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDAssertionAssociation(XSDAssertion.runtimeClass));
		registry.declareFunction("XSDConstraint", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDConstraintAssociation(XSDConstraint.runtimeClass));
		registry.declareFunction("XSDConstraintSelector", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDConstraintSelectorAssociation(XSDConstraintSelector.runtimeClass));
		registry.declareFunction("XSDConstraintField", new ArgDef[] { arg }, XMLDomain.DOMAIN, new XSDConstraintFieldAssociation(XSDConstraintField.runtimeClass));
		}
	
	public final Object evaluate(QueryState context) throws SelleViaException
		{
		final DiagramKit session = DiagramKit.fromContext((GOMContext)context.currentContext());
		XSDComponent result = null;
		final GOMElement element;
		// A null element returns null without creating anything.
		if ((element = (GOMElement)args[0].evaluate(context)) != null)
			{
			final Object elementId = element.getId();
			// The lookup uses the element id, not the GOMElement object, so any element with an
			// equal id gets the same component.
			if ((result = (XSDComponent)session.componentsByElement.get(elementId)) != null)
				{
				// The cached component must be an instance of this query's result class. Example:
				// if XSDComponent(e) ran first, a plain XSDComponent is stored, so a later
				// XSDElement(e) fails this test and throws; the reverse order succeeds because an
				// XSDElement is an XSDComponent.
				if (!type.isInstance(result))
					throw new DiagramKitException(StringUtil.format("Invalid XSD component association:\nPassed element '%1%' is already " +
							"associated with '%2%'", element.getDSMElement().getDisplayName(), MathUtil.className(result.getClass(), true)));
				}
			else
				{
				result = create(session, elementId);
				session.componentsByElement.put(elementId, result);
				}
			}
		return result;
		}
	}
