/*
 * Base for flex queries over elements, passing GOMElement's class to BaseQuery.
 */
package xyz.sellevia.api.generator;

import xyz.sellevia.api.flexquery.BaseQuery;

public abstract class ElementFlexQuery extends BaseQuery{
	public ElementFlexQuery(){
		super(GOMElement.CLASS);
	}
}
