/*
 * Implements setXMLAttribute, which writes an attribute on the XML element behind a GOM element.
 * That element is the context's current one or an explicit first argument. The value is converted
 * to a string before writing. A missing element gives null and writes nothing.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.generator.AbstractAttributeItem;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlElement;

import static xyz.sellevia.api.flexquery.ValueTypes.OBJECT;
import static xyz.sellevia.api.flexquery.ValueTypes.STRING;

public final class SetXMLAttribute extends AbstractAttributeItem {
	public SetXMLAttribute() { super(STRING); }

	public final static void register(FunctionRegistry registry) {
		ArgDef valueArg = new ArgDef("value", STRING);
		// Declares three signatures: name and string value on the current element, element plus
		// name and string value, and element plus name and an object value. The int array passed
		// beside them is handed to the registry unchanged.
		registry.declareFunctionSets("setXMLAttribute", new ArgDef[][] {
			new ArgDef[] {
				XMLFunctionKeys.attrNameKey, valueArg },
			new ArgDef[] {
				XMLFunctionKeys.elementKey, XMLFunctionKeys.attrNameKey, valueArg },
			new ArgDef[] {
				XMLFunctionKeys.elementKey, XMLFunctionKeys.attrNameKey,
				new ArgDef("value", OBJECT) } },
			new int[] { 0, 0, 3 },
			Keywords.RETURN_TYPES, new SetXMLAttribute());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		XmlElement element;
		String name;
		Object value;
		// Two arguments mean there is no element argument; three cover both element forms, since
		// those differ only in the declared value type.
		if(argCount == 2) {
			GOMContext context = (GOMContext)state.currentContext();
			GOMElement node = context.getContextElement();
			// A null GOM element leaves element null, and the value is then still evaluated but
			// not written.
			element = node != null? (XmlElement)node.getDSMElement(): null;
			// A non-null inherited name field takes precedence over the name argument, which is
			// then skipped.
			name = this.name != null? this.name: (String)args[0].evaluate(state);
			value = args[1].evaluate(state);
		} else {
			GOMElement node = (GOMElement)args[0].evaluate(state);
			element = node != null? (XmlElement)node.getDSMElement(): null;
			name = this.name != null? this.name: (String)args[1].evaluate(state);
			value = args[2].evaluate(state);
		}
		// A null value becomes StringUtil.EMPTY and any other value is converted with toString, so
		// an Integer 5 is written as "5".
		String valueStr = value != null? value.toString(): StringUtil.EMPTY;
		// The result is whatever setXmlAttribute returns, or null when there is no element.
		return element != null? element.setXmlAttribute(name, valueStr): null;
	}
}
