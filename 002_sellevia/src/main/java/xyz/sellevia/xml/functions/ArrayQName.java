/*
 * Implements the QName query form whose third argument is already an Object array of context keys.
 * It trims the namespace URI and the local name, then hands all three values to the current
 * document set's createQName.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.QNameProperty;
import xyz.sellevia.xml.XmlDocumentSet;

final class ArrayQName extends QNameProperty {
	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		GOMContext context = (GOMContext)state.currentContext();
		XmlDocumentSet set = (XmlDocumentSet)context.getDSM();

		String nsURI = (String)args[0].evaluate(state);
		// String.trim throws NullPointerException if the URI argument evaluates to null, so this
		// form needs a string here.
		nsURI = nsURI.trim();
		String localName = (String)args[1].evaluate(state);
		localName = localName.trim();
		Object[] contextKeys = (Object[])args[2].evaluate(state);
		return set.createQName(nsURI, localName, contextKeys);
	}
}
