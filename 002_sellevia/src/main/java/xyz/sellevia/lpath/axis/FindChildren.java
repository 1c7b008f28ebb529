/*
 * Enumerates the children of a source element whose type matches a name, optionally narrowed by a
 * filter query, and returns an empty enumeration when the source is null. resolve tries to fix the
 * types once from a constant name and the schema in scratch, and falls back to keeping just the
 * name on a level-3 lookup error. evaluate chooses among the precomputed types, a per-type cache
 * keyed on the source element's type, and a fresh lookup using evaluated arguments. It then opens
 * a cursor over that path.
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
import xyz.sellevia.util.MathUtil;

/**
 *  Implements findChildren(String name) function
 */
public final class FindChildren extends AbstractKeyQuery {

	/**
	 * Stays set without elementTypes when resolve deferred the type lookup; evaluate then uses the
	 * per-type cache below.
	 */
	private String name = null;
	/**
	 * Result of the last selectFromType call on cachedSource with name.
	 */
	private Element2[] cachedNodes = null;
	/**
	 * The element type cachedNodes belong to; a reference mismatch forces a new lookup.
	 */
	private Element2 cachedSource = null;

	public FindChildren() {
		super(ENUMERATION);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("findChildren", new ArgDef[][] {
			new ArgDef[] {QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg}
		}, FunctionGroup.ELEMENTS, new FindChildren());
	}

	@Override
	public final FlexQuery resolve(QueryState context, GOMElementType func)
			throws FlexQueryException {

		FlexQuery arg;
		// A STRING first argument means the name comes first and the source is implicit, so func
		// is kept. Otherwise args[1] is the name and func is set to null, since the explicit
		// source's type is unknown now.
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
				// Assigned before the lookup so a level-3 exception below still leaves the
				// cached-name path available.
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
		GeneratorContext gc = (GeneratorContext)context.currentContext();
		FlexQuery arg = args[0];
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
				return MathUtil.EMPTY_ENUMERATION;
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
				return MathUtil.EMPTY_ENUMERATION;
			}

			// Example: enumerating under three elements of one type looks up once; a fourth
			// element of another type triggers a second lookup.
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
				return MathUtil.EMPTY_ENUMERATION;
			}

			path = elem.getSchema().selectFromType(elem.getType(),
					name);
		}

		// A filter exists only when the last argument is not the STRING name; for findChildren(e,
		// "x") args[1] is the name and filter stays null.
		FlexQuery q = args[argCount - 1];
		FlexQuery filter = null;
		if (q.getType()!=STRING) {
			filter = (FlexQuery)q.evaluate(context);
		}

		// The cursor gets the filter even when it is null.
		return elem.openCursor(path).enumerate(gc, filter);
	}

}
