/*
 * Caches one passed parameter's value query or source parameter, and its target index, which stays
 * -1 until resolved.
 */
package xyz.sellevia.generator;

import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.element.PassedParameter;
import xyz.sellevia.element.TemplateParam;

final
class ParamBinding extends PassedParameter {
		
	FlexQuery valueQuery = null;
	TemplateParam receivingParam = null;
	int paramIndex = -1;
	
	
}
