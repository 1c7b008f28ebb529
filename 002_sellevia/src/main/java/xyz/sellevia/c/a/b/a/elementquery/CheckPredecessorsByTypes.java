/*
 * Tests whether the current generator element has a chain of predecessors, each found by its own
 * type spec. The first spec finds a predecessor of the element, the second finds a predecessor of
 * that one, and so on. resolve tries to turn every spec into a type array once, using the schema
 * in scratch. evaluate falls back to the element's schema when that did not happen, and prepare
 * passes the precomputed types to a template traversal.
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
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 *  Checks if the current element instance has a sequence of predecessors,
 * 	each found by specified element type matcher
 *
 * <p>Scratch: element schema ({@link DsmSchema})</p>
 *
 * <p>Arguments:</p>
 * <ol>
 *   <li>elementTypeSpecs</li>
 * </ol>
 *
 *
 * <p>Return value: {@link Boolean}</p>
 */


public final class CheckPredecessorsByTypes extends BooleanFunction {

	/**
	 * Holds one type array per argument, in argument order; it stays null unless resolve
	 * precomputed every spec.
	 */
	private Element2[][] elementTypes;
	
	public CheckPredecessorsByTypes() {
		elementTypes = null;
	}
	
	public static void register(FunctionRegistry reg) {
		reg.declareFunction("checkPredecessorsByTypes", new ArgDef[]{
			QueryKeys.elementTypeSpecsKey}, FunctionCategory.CLASSES,
			new CheckPredecessorsByTypes());
	}

	@Override
	public FlexQuery resolve(QueryState state, GOMElementType expected) throws FlexQueryException {
		DsmSchema schema = (DsmSchema)state.getScratch();
		if (schema != null) {
			// Slots for non-constant specs stay null, and the count below decides whether the
			// array is kept at all.
			Element2[][] res = new Element2[argCount][];
			FlexQuery arg;
			int count = 0;
			for (int i=0; i<argCount; i++) {
				if ((arg = args[i]).isConstant(state)) {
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
			// Resolution is all-or-nothing: if any spec is not constant, elementTypes stays null
			// and evaluate resolves every spec at run time.
			if (argCount == count) {
				this.elementTypes = res;
			}
		}
		return this;
	}
	
	@Override
	public Object evaluate(QueryState state) throws SelleViaException {
		// With no specs there is no chain to check, so the answer is FALSE.
		if (argCount == 0)
			return Boolean.FALSE;
		GeneratorContext context = (GeneratorContext)state.currentContext();
		GenElement elem = context.currentElement();
		if (elem == null)
			return Boolean.FALSE;
		Element2[][] types = elementTypes;
		if ( types == null) {
			DsmSchema schema = elem.getSchema();
			types = new Element2[argCount][];
			for (int i=0; i<argCount; i++) {
				FlexQuery matcher = args[i];
				String spec = (String)matcher.evaluate(state);
				types[i] = schema.selectTypesQuery(spec, true);
			}
		}
		for (int i=0; i<argCount; i++) {
			// Each step moves elem to the predecessor just found. For example, with specs A and B,
			// find the current element's predecessor matching A, then that one's predecessor
			// matching B; if either step finds nothing, the result is FALSE.
			if ( (elem = (GenElement)elem.findPredecessor(types[i])) == null) {
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}
	
	@Override
	public void prepare(TemplateTraversal tctx) {
		// Only traversal kind 1 is handled, and only when resolve precomputed the types.
		if (tctx.kind == 1) {
			if (elementTypes != null) {
				int argno = 0;
				for (Element2[] et : elementTypes) {
					// Each type is emitted with the argument query its spec came from; argno
					// follows the row index of elementTypes.
					FlexQuery esc = args[argno++];
					for (Element2 e : et) {
						e.emitQuery(tctx, esc);
					}
				 
				}
			}
		}
	}
	
	

}
