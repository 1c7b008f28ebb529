/*
 * Implements the boolean function setXMLDocument, which checks whether the DSM element behind a
 * custom GOM element matches the document model owning a second, XML-document element. It returns
 * FALSE early when either argument evaluates to null.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentModel;
import xyz.sellevia.xml.XmlElement;

public final class SetXMLDocument extends BooleanFunction {
	public final static void register(FunctionRegistry registry) {
		registry.declareFunction("setXMLDocument", new ArgDef[] {
			new ArgDef("customElement", GOMElement.CLASS),
			new ArgDef("xmlDocument", GOMElement.CLASS) },
			Keywords.RETURN_TYPES, new SetXMLDocument());
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		GOMElement target = (GOMElement)args[0].evaluate(state);
		// The second argument is evaluated only after the first is known to be non-null.
		if(target == null)
			return Boolean.FALSE;
		GOMElement xmlDocument = (GOMElement)args[1].evaluate(state);
		if(xmlDocument == null)
			return Boolean.FALSE;

		// Both DSM elements are cast to XmlElement, so a non-XML element here raises
		// ClassCastException.
		XmlDocumentModel model = ((XmlElement)xmlDocument.getDSMElement()).getOwnerModel();
		XmlElement targetDSM = (XmlElement)target.getDSMElement();
		// The Boolean result is exactly matchesModel's answer for the owning model.
		return targetDSM.matchesModel(model)? Boolean.TRUE: Boolean.FALSE;
	}
}
