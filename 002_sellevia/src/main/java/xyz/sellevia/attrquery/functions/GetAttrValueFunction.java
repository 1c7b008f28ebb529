/*
 * Implements getAttrValue. With one argument it reads the named attribute of the current element;
 * with two it takes the element first and the name second, and returns that attribute's value.
 * setName supplies an AttrValueQuery built from a name and an element query.
 */
package xyz.sellevia.attrquery.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.core.generator.FunctionGroups;
import xyz.sellevia.generator.AbstractAttributeItem;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * getAttrValue(q) - get current element attribute value
 * getAttrValue(e,q) - get named attribute from e
 */
public final class GetAttrValueFunction extends AbstractAttributeItem {
	
	public static void register(FunctionRegistry f) {
		f.declareFunctionSets("getAttrValue",
			new ArgDef[][]{
				{		
					QueryKeys.ATTR_NAME
				},
				{		
					QueryKeys.ELEMENT,
					QueryKeys.ATTR_NAME
				}
			},
			FunctionGroups.GENERAL,new GetAttrValueFunction());
	}
	
	public GetAttrValueFunction() {
		super();
	}

	@Override
	public final Object evaluate(QueryState s)
		throws SelleViaException {
		
		GeneratorContext context = (GeneratorContext)s.currentContext();
		GenElement e;
		String name;
		
		if(argCount==1) {
			//default element
			e = context.currentElement();
			name = (String)args[0].evaluate(s);
		} else {
			e = (GenElement)args[0].evaluate(s);
			// A null element from the first argument returns null instead of looking up the
			// attribute.
			if (e==null) return null;
			
			name = (String)args[1].evaluate(s);
		}
		
		// The name is trimmed first, so " size " looks up "size".
		return e.getAttributeValue(context,name.trim());
	}
	
	@Override
	protected final FlexQuery setName(String name,FlexQuery q) {
		// q may be null, and AttrValueQuery then reads the current element, just as the
		// one-argument form does.
		return new AttrValueQuery(name,q);
	}

}
