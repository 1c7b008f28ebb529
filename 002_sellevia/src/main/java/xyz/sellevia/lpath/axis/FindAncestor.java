/*
 * Returns an element reached from a source element through element types chosen by name, or null
 * when the source is null. resolve fixes the types once when the name argument is constant and a
 * schema is in scratch. Otherwise evaluate evaluates the name on every call and looks the types up
 * through the source element's own schema. In the one-argument form the source is the current
 * generator element.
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

/**
 *  Implements findAncestor() query function.
 */
public final class FindAncestor extends AbstractKeyQuery {

	public FindAncestor() {
		super(GOMElement.CLASS);
	}

	public static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("findAncestor", new ArgDef[][] {
			new ArgDef[] {QueryKeys.elementTypeSpecKey},
			new ArgDef[] {QueryKeys.elementType, QueryKeys.elementTypeSpecKey}
		}, FunctionGroup.ELEMENTS, new FindAncestor());
	}

	@Override
	public final FlexQuery resolve(QueryState context, GOMElementType func)
			throws FlexQueryException {

		// The name is always the last argument: args[0] in the one-argument form and args[1] when
		// a source element comes first.
		FlexQuery arg = args[argCount - 1];
		DsmSchema dsm;

		if (arg.isConstant(context) &&
				(dsm=(DsmSchema)context.getScratch())!=null) {

			try {
				// Any lookup failure here is wrapped against the name argument; unlike the child
				// functions, there is no level-3 deferral.
				elementTypes = dsm.selectElementTypes((String)arg.evaluate(context));
				query = arg;
			}
			catch (SelleViaException x) {
				throw new FlexQueryException(x, arg);
			}
		}
		return this;
	}

	@Override
	public final Object evaluate(QueryState context) throws SelleViaException {
		GenElement root;

		if (elementTypes!=null) {
			// argCount 1 means only the name was given, so args[0] holds no element.
			if (argCount==1) {
				root = ((GeneratorContext)context.currentContext()).
						currentElement();
			}
			else {
				root = (GenElement)args[0].evaluate(context);
			}

			if (root==null) {
				return null;
			}

			return root.findChild(elementTypes);
		}
		else {
			String name;
			if (argCount==1) {
				root = ((GeneratorContext)context.currentContext()).
						currentElement();
				name = (String)args[0].evaluate(context);
			}
			else {
				root = (GenElement)args[0].evaluate(context);
				name = (String)args[1].evaluate(context);
			}

			if (root==null) {
				return null;
			}

			// The types come from the runtime element's schema, not the schema used at resolve
			// time.
			return root.findChild(root.getSchema().selectElementTypes(name));
		}
	}
}
