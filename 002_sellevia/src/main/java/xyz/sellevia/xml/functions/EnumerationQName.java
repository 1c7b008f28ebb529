/*
 * Implements the QName form whose third argument is an Enumeration of context keys. It trims the
 * namespace URI and local name, turns the enumeration into an Object array, and calls the array
 * overload of createQName.
 */
package xyz.sellevia.xml.functions;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.xml.QNameProperty;
import xyz.sellevia.xml.XmlDocumentSet;

final class EnumerationQName extends QNameProperty {
	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		GOMContext context = (GOMContext)state.currentContext();
		XmlDocumentSet set = (XmlDocumentSet)context.getDSM();

		String nsURI = (String)args[0].evaluate(state);
		nsURI = nsURI.trim();
		String localName = (String)args[1].evaluate(state);
		localName = localName.trim();
		Enumeration keys = (Enumeration)args[2].evaluate(state);
		// MathUtil.toArray turns the Enumeration into an Object array, so this form and ArrayQName
		// reach the same createQName overload.
		Object[] contextKeys = MathUtil.toArray(keys);
		return set.createQName(nsURI, localName, contextKeys);
	}
}
