/*
 * Tells whether a source element has at least one child whose type matches a name, and, when a
 * filter query is supplied, whether such a child also passes that filter. It returns FALSE for a
 * null source. resolve precomputes the types from a constant name when a schema is in scratch, or
 * keeps only the name if the lookup fails at level 3. evaluate uses the precomputed types, a cache
 * keyed on the source type, or a fresh lookup from evaluated arguments. It then checks either
 * through a cursor or by counting children.
 */
package xyz.sellevia.lpath.axis;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.core.generator.FunctionGroup;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;
import xyz.sellevia.query.keys.base.AbstractKeyQuery;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.lpath.ElementTypeException;

/**
 *  Implements hasChild(String name) query function
 */
public final class HasChild extends AbstractKeyQuery {

	/**
	 * Kept after resolve even when elementTypes stay null (code 3), so evaluate looks types up by this
	 * name.
	 */
	private String name = null;
	/**
	 * Types last found by name for cachedSource; shared across evaluate calls on this instance.
	 */
	private Element2[] cachedNodes = null;
	/**
	 * Source type of the last lookup; any other type object triggers a new lookup.
	 */
	private Element2 cachedSource = null;

	public HasChild() {
		super(BOOLEAN);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("hasChild", new ArgDef[][] {
			new ArgDef[] {QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg}
		}, FunctionGroup.ELEMENTS, new HasChild());
	}

	@Override
	public final FlexQuery resolve(QueryState context, GOMElementType func)
			throws FlexQueryException {

		FlexQuery arg;
		// When the first argument is the STRING name, the source is the current element and func
		// stays as the type context. Otherwise the name is args[1] and func is cleared.
		if (args[0].getType()==STRING) {
			arg = args[0];
		}
		else {
			arg = args[1];
			func = null;
		}

		DsmSchema dsm;
		if (arg.isConstant(context) && (dsm=(DsmSchema)context.getScratch())!=null) {
			//See if we can compute the Element2 path now.
			try {
				// Kept even if the lookup below throws at level 3, which is what enables the
				// cached path in evaluate.
				name = (String)arg.evaluate(context);
				elementTypes = dsm.selectFromType(func, name);
				query = arg;
			}
			catch (ElementTypeException x) {
				// code 3: leave the element types to be looked up by name on evaluation
				if (x.getLevel()==3) {
					return this;
				}
				throw new FlexQueryException(x, arg);
			}
			catch (SelleViaException x) {
				throw new FlexQueryException(x, arg);
			}
		}

		return this;
	}

	@Override
	public final Object evaluate(QueryState context) throws SelleViaException {
		FlexQuery arg = args[0];
		GeneratorContext gc = (GeneratorContext)context.currentContext();
		GenElement elem;
		Element2[] path;

		if (elementTypes!=null) {
			if (arg.getType()==STRING) {
				elem = gc.currentElement();
			}
			else {
				elem = (GenElement)arg.evaluate(context);
			}

			if (elem==null) {
				return Boolean.FALSE;
			}

			path = elementTypes;
		}
		else if (name!=null) {
			if (arg.getType()==STRING) {
				elem = gc.currentElement();
			}
			else {
				elem = (GenElement)arg.evaluate(context);
			}

			if (elem==null) {
				return Boolean.FALSE;
			}

			// Example: testing many elements of the same type performs one lookup; the cache
			// changes only when the type object differs.
			if (cachedSource!=elem.getType()) {
				cachedSource = elem.getType();
				cachedNodes = elem.getSchema().selectFromType(cachedSource, name);
			}

			path = cachedNodes;
		}
		else {
			String name;
			if (arg.getType()==STRING) {
				elem = gc.currentElement();
				name = (String)arg.evaluate(context);
			}
			else {
				elem = (GenElement)arg.evaluate(context);
				name = (String)args[1].evaluate(context);
			}

			if (elem==null) {
				return Boolean.FALSE;
			}

			path = elem.getSchema().selectFromType(elem.getType(),
					name);
		}

		FlexQuery q = args[argCount - 1];
		// The last argument is a filter only when it is not the STRING name. hasChild("x") has
		// argCount 1, so this block is skipped.
		if (q.getType()!=STRING) {
			FlexQuery filter = (FlexQuery)q.evaluate(context);
			if (filter!=null) {
				// With a filter, a child matching the path must also pass the filter; a null
				// filter falls through to the count test.
				return (elem.openCursor(path).exists(gc, filter)
						? Boolean.TRUE : Boolean.FALSE);
			}
		}

		// Without a filter, any nonzero count of children along path means TRUE.
		return (elem.countChildren(path)>0 ? Boolean.TRUE : Boolean.FALSE);
	}

}
