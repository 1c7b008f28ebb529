/*
 * Returns the first child of a source element whose type matches a name and, if a filter query is
 * given, that the filter accepts; it returns null when the source is null. resolve precomputes the
 * types for a constant name when a schema is in scratch, or keeps only the name on a level-3
 * lookup failure. evaluate uses whichever of those it has, or else evaluates the name on each
 * call, and then hands the type path and the optional filter to selectFirst.
 */
package xyz.sellevia.lpath.axis;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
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
 *  Implements findChild() query function.
 */
public final class FindChild extends AbstractKeyQuery {

	/**
	 * Name evaluated at resolve time; left set with elementTypes null when types must be found per
	 * element type.
	 */
	private String name = null;
	/**
	 * Types found by name for cachedSource, reused until an element of another type is evaluated.
	 */
	private Element2[] cachedNodes = null;
	/**
	 * Source type of the last lookup, compared by identity.
	 */
	private Element2 cachedSource = null;

	public FindChild() {
		super(GOMElement.CLASS);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("findChild", new ArgDef[][] {
			new ArgDef[] {QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey, QueryKeys.filterQueryArg}
		}, FunctionGroup.ELEMENTS, new FindChild());
	}

	@Override
	public final FlexQuery resolve(QueryState context, GOMElementType func)
			throws FlexQueryException {

		FlexQuery arg;
		// A STRING first argument is the name with no source element, so func stays as the type
		// context. With a source element first, the name moves to args[1] and func is cleared.
		if (args[0].getType()==STRING) {
			arg = args[0];
		}
		else {
			arg = args[1];
			func = null;
		}

		DsmSchema dsm;
		if (arg.isConstant(context) && (dsm=(DsmSchema)context.getScratch())!=null) {
			try {
				// Set before selectFromType so a level-3 exception still leaves the name for the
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
				return null;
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
				return null;
			}

			// Example: repeated calls on elements of one type reuse cachedNodes; the first element
			// of a new type replaces both fields.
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
				return null;
			}

			path = elem.getSchema().selectFromType(elem.getType(),
					name);
		}

		FlexQuery q = args[argCount - 1];
		FlexQuery filter = null;
		// Only a non-STRING last argument is a filter. With findChild("x") the last argument is
		// the name itself, so filter stays null.
		if (q.getType()!=STRING) {
			filter = (FlexQuery)q.evaluate(context);
		}

		// filter is passed even when null, so selectFirst receives both the filtered and the
		// unfiltered case.
		return elem.selectFirst(gc, path, filter);
	}

}
