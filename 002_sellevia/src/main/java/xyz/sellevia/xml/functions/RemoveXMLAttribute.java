/*
 * Implements removeXMLAttribute on the XML element behind a GOM element, which is either the
 * context's current element or an explicit first argument. The attribute name comes from the
 * inherited name field when that is set and from the name argument otherwise.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.generator.AbstractAttributeItem;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlElement;

import static xyz.sellevia.api.flexquery.ValueTypes.STRING;

/**
 * Query function removeXMLAttribute; returns what removeXmlAttribute gives for the name, or null
 * when there is no element.
 */
public final class RemoveXMLAttribute extends AbstractAttributeItem {
	public RemoveXMLAttribute() { super(STRING); }

	public final static void register(FunctionRegistry registry) {
		// The one-argument form removes from the current context element, and the two-argument
		// form takes the element first.
		registry.declareFunctionSets("removeXMLAttribute", new ArgDef[][] {
			new ArgDef[] { XMLFunctionKeys.attrNameKey },
			new ArgDef[] { XMLFunctionKeys.elementKey, XMLFunctionKeys.attrNameKey } },
			Keywords.RETURN_TYPES, new RemoveXMLAttribute());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		XmlElement element;
		String name;
		// The argument count alone chooses the branch, and the two branches differ only in where
		// the element and the name come from.
		if(argCount == 1) {
			GOMContext context = (GOMContext)state.currentContext();
			GOMElement node = context.getContextElement();
			// A null GOM element leaves element null, so the return line skips the removal.
			element = node != null? (XmlElement)node.getDSMElement(): null;
			// When the inherited name field is set, the name argument is never evaluated, so any
			// side effects it has do not happen.
			name = this.name != null? this.name: (String)args[0].evaluate(state);
		} else {
			GOMElement node = (GOMElement)args[0].evaluate(state);
			element = node != null? (XmlElement)node.getDSMElement(): null;
			// In the two-argument form the name sits at index 1 after the element.
			name = this.name != null? this.name: (String)args[1].evaluate(state);
		}
		return element != null? element.removeXmlAttribute(name): null;
	}
}
