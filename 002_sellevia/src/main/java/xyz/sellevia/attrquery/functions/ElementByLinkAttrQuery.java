/*
 * Holds a link attribute name and element-type filters fixed in advance, and on each evaluation
 * returns the matching child of the generator context's current element.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.BaseFlexQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;

final class ElementByLinkAttrQuery extends BaseFlexQuery {
	
	private String name;
	private Element2[] filters;
	
	ElementByLinkAttrQuery(String name,Element2[] filters) {
		this.name = name;
		this.filters = filters;
	}
	
	@Override
	public final Class getType() {
		return GOMElement.CLASS;
	}
	
	@Override
	public final Object evaluate(QueryState s) throws DSMException,GeneratorException {
		
		GeneratorContext context = (GeneratorContext)s.currentContext();
		final GenElement e = context.currentElement();
		// filters is null when the original call had no filter argument.
		return  e.getChild(context,name,filters);
	}
}
