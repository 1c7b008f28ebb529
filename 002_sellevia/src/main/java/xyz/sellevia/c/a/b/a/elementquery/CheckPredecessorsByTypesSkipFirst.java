/*
 * Performs the same chain test of predecessors, but starts from an element given as the first
 * argument instead of the context element, with the type specs after it. Every spec index is
 * shifted by one, so row i of elementTypes belongs to args[i+1]. resolve precomputes either all
 * rows or none from the scratch schema. evaluate walks the chain, and for traversal kind 1 prepare
 * emits the precomputed types.
 */
package xyz.sellevia.c.a.b.a.elementquery;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.core.generator.FunctionCategory;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.query.keys.QueryKeys;

/**
 *  Checks if the specified element instance has a sequence of predecessors,
 * 	each found by specified element type matcher; the first argument is the
 * 	element to start from
 *
 * <p>Scratch: element schema ({@link DsmSchema})</p>
 *
 * <p>Arguments:</p>
 * <ol>
 *   <li>element</li>
 * 	 <li>elementTypeSpecs</li>
 * </ol>
 *
 *
 * <p>Return value: {@link Boolean}</p>
 */


public final class CheckPredecessorsByTypesSkipFirst extends BooleanFunction {

	private Element2[][] elementTypes;
	
	public CheckPredecessorsByTypesSkipFirst() {
		elementTypes = null;
	}
	
	public static void register(FunctionRegistry reg) {
		// Registered under the same name as the context-element variant, with an element argument
		// ahead of the specs.
		reg.declareFunction("checkPredecessorsByTypes", 
			new ArgDef[]{
				QueryKeys.elementType,
				QueryKeys.elementTypeSpecsKey
			}, FunctionCategory.CLASSES,
			new CheckPredecessorsByTypesSkipFirst());
	}

	@Override
	public FlexQuery resolve(QueryState state, GOMElementType expected) throws FlexQueryException {
		DsmSchema schema = (DsmSchema)state.getScratch();
		if (schema != null) {
			// Argument 0 is the element, so only argCount-1 rows are needed. With no specs the
			// array is empty and is still kept, because count is then also zero.
			Element2[][] res = new Element2[argCount-1][];
			FlexQuery arg;
			int count = 0;
			for (int i=0; i<argCount-1; i++) {
				if ((arg = args[i+1]).isConstant(state)) {
					++count;
					try {
						String spec = (String)arg.evaluate(state);
						res[i] = schema.selectTypesQuery(spec, true);
					}
					catch(SelleViaException e) {
						throw new FlexQueryException(e, arg);
					}
				}
			}
			
			// All-or-nothing: a single non-constant spec leaves elementTypes null and forces
			// run-time resolution of all specs.
			if (res.length == count) {
				this.elementTypes = res;
			}
		}
		return this;
	}
	
	@Override
	public Object evaluate(QueryState state) throws SelleViaException {
		// count is the number of specs; when it is zero the result is FALSE before the element is
		// even evaluated.
		int count = argCount - 1;
		if (count == 0)
			return Boolean.FALSE;
		// The element is evaluated before any spec, and a null element gives FALSE.
		GenElement elem = (GenElement)args[0].evaluate(state);
		if (elem == null)
			return Boolean.FALSE;
		Element2[][] types = elementTypes;
		if ( types == null) {
			DsmSchema schema = elem.getSchema();
			types = new Element2[count][];
			for (int i=0; i<count; i++) {
				FlexQuery matcher = args[i+1];
				String spec = (String)matcher.evaluate(state);
				types[i] = schema.selectTypesQuery(spec, true);
			}
		}
		for (int i=0; i<count; i++) {
			// For example, with element E and specs A, B, C, the walk finds E's predecessor
			// matching A, then that one's predecessor matching B, then C. Three successful steps
			// give TRUE, and the first miss gives FALSE.
			if ( (elem = (GenElement)elem.findPredecessor(types[i])) == null) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}
	
	@Override
	public void prepare(TemplateTraversal tctx) {
		if (tctx.kind == 1) {
			if (elementTypes != null) {
				// Starts at 1 because row 0 of elementTypes came from args[1].
				int argno = 1;
				for (Element2[] et : elementTypes) {
					FlexQuery esc = args[argno++];
					for (Element2 e : et) {
						e.emitQuery(tctx, esc);
					}
				 
				}
			}
		}
	}
	
	

}
