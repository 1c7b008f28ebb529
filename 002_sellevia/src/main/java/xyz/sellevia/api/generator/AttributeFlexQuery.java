/*
 * Base for flex queries over attributes, passing GOMAttribute's class to BaseQuery.
 */
package xyz.sellevia.api.generator;

import xyz.sellevia.api.flexquery.BaseQuery;

public abstract class AttributeFlexQuery extends BaseQuery{
	public AttributeFlexQuery(){
		super(GOMAttribute.CLASS);
	}
}
