/*
 * Registered as the query function XSDDiagramSettings in the XSD namespace; getSettings finds the
 * DiagramKit for the query's current GOM context and returns that kit's settings object.
 */
package xyz.sellevia.xml.xsd;

import xyz.sellevia.api.flexquery.ObjectProvider;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.Namespaces;

/**
 * Provides FlexQuery access to DiagramSettings object associated with current GOM context.
 */
public final class XSDDiagramSettingsProvider extends ObjectProvider {

	XSDDiagramSettingsProvider() {
		super(XSDDiagramSettings.typeClass);
	}
	
	static void registerDefinition(FunctionRegistry registry) {
		registry.declareFunction("XSDDiagramSettings", null, Namespaces.xsd_ns, new XSDDiagramSettingsProvider());
	}
	
	/**
	 * The current context is cast to GOMContext, so this call is valid only while a GOM context is
	 * current.
	 */
	public final Object getSettings(QueryState context) {
		DiagramKit m = DiagramKit.fromContext((GOMContext)context.currentContext());
		return m.settings;
	}

}
