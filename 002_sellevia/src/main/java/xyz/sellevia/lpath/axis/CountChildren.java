/*
 * Counts the children of a source element whose type matches an element-type name, optionally
 * keeping only those a filter query accepts. resolve tries to turn a constant name into a fixed
 * type array ahead of time. evaluate then takes one of three paths: the precomputed elementTypes,
 * the remembered name with a per-type cache, or a full lookup from freshly evaluated arguments.
 * The source is the current generator element unless the first argument yields one.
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
 *  Implements countChildren(String name) function.
 */
public final class CountChildren extends AbstractKeyQuery {

	/**
	 * Set at resolve time; non-null with elementTypes null means element types are looked up by this
	 * name during evaluation.
	 */
	private String name = null;
	/**
	 * Types last found for cachedSource by name; reused while successive evaluations see the same
	 * source type.
	 */
	private Element2[] cachedNodes = null;
	/**
	 * The element type whose lookup filled cachedNodes; it is compared by reference, so a
	 * different type object triggers a new lookup.
	 */
	private Element2 cachedSource = null;

	public CountChildren() {
		super(INTEGER);
	}

	/**
	 * One shared instance is registered under four signatures: name alone, name plus filter, and
	 * each of those with an explicit source element in front.
	 */
	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("countChildren", new ArgDef[][] {
			new ArgDef[] {QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg}
		}, FunctionGroup.ELEMENTS, new CountChildren());
	}

	@Override
	public final FlexQuery resolve(QueryState context, GOMElementType func)
			throws FlexQueryException {

		FlexQuery arg;
		// A STRING first argument means the form without a source element, so the type context
		// func is kept. Otherwise the name is the second argument, and func becomes null because
		// the source type is only known at evaluation.
		if (args[0].getType()==STRING) {
			arg = args[0];
		}
		else {
			arg = args[1];
			func = null;
		}

		DsmSchema dsm;
		// Only a constant name with a schema in scratch can be resolved now; otherwise all three
		// fields stay null and evaluate looks the types up on every call.
		if (arg.isConstant(context) && (dsm=(DsmSchema)context.getScratch())!=null) {
			try {
				// name is stored before the lookup so that a level-3 failure below still leaves it
				// for the cached path in evaluate.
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
				return MathUtil.ZERO;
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
				return MathUtil.ZERO;
			}

			// Example: counting over ten elements of one type calls selectFromType once; an
			// element of another type then refreshes the cache.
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
				return MathUtil.ZERO;
			}

			path = elem.getSchema().selectFromType(elem.getType(),
					name);
		}

		// The last argument is a filter only when it is not the STRING name; for
		// countChildren("x") argCount is 1 and args[0] is the name, so no filter applies.
		FlexQuery q = args[argCount - 1];
		if (q.getType()!=STRING) {
			FlexQuery filter = (FlexQuery)q.evaluate(context);
			if (filter!=null) {
				// A null filter falls through to the plain count below.
				return MathUtil.toInteger(elem.openCursor(path).count(gc, filter));
			}
		}

		return MathUtil.toInteger(elem.countChildren(path));
	}

}
