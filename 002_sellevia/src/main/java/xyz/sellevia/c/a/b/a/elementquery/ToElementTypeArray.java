package xyz.sellevia.c.a.b.a.elementquery;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.core.generator.FunctionCategory;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Converts the argument into an array of element types.<br>
 * Accepts an element type array, a type specification string,
 * an array of objects (its element types are taken) or a single element type.
 * <p>Arguments</p>
 * <ol>
 * <li>elementTypes or object</li>
 * </ol>
 * <p>Return value: {@link Element2} array, or <code>null</code></p>
 */
 
public final class ToElementTypeArray extends BaseQuery {

	public ToElementTypeArray() {
		super(GOMElementType.ARRAY);
	}
	
	public static void register(FunctionRegistry reg) {
		// Shares the name getElementTypes with GetElementTypes, accepting an array or any object
		// instead of a spec.
		reg.declareFunctionSets("getElementTypes", 
			new ArgDef[][] {
				{new ArgDef("elementTypes", OBJECT_ARRAY)},
				{QueryKeys.objectKey}
			}, 2, FunctionCategory.CLASSES, 
			new ToElementTypeArray());
	}

	@Override
	public Object evaluate(QueryState state) throws SelleViaException {
		Element2[] result = null;
		Object val = args[0].evaluate(state);
		// Checked before Object[], since an Element2[] is also an Object[] and would otherwise be
		// copied through the filtering branch.
		if (val instanceof Element2[]) {
			result = (Element2[])val;
		}
		else if (val instanceof String) {
			// A string is treated as a type spec and resolved against the schema in scratch.
			result = ((DsmSchema)state.getScratch()).selectTypesQuery((String)val, true);
		}
		else if (val instanceof Object[]) {
			Object[] array = (Object[])val;
			int i, len = array.length;
			// The first pass counts Element2 entries so the result is sized exactly; other entries
			// are dropped. For [t1, "x", t2] the result has length 2.
			for (i = len, len = 0; --i>=0; ) {
				if (array[i] instanceof Element2) {
					++len;
				}
			}
			// An array with no Element2 entries gives null, not an empty array.
			if (len > 0) {
				result = new Element2[len];
				// fill from the end, keeping the original order
				for (i = array.length; --i>=0; ) {
					Object oe;
					if ( (oe = array[i]) instanceof Element2) {
						result[--len] = (Element2)oe;
					}
				}
			}
		}
		else if (val instanceof Element2) {
			result = new Element2[]{(Element2)val};
		}
		// Any other value, including null, gives null.
		return result;
	}
	
	

 

}
