/*
 * Implements the prefixed-name QName form whose second argument is already an Object array of
 * context keys. It trims the qualified name and hands both values to the document set's
 * parseObjectQName.
 */
package xyz.sellevia.xml.functions;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.xml.QNameProperty;
import xyz.sellevia.xml.XmlDocumentSet;

final class ArrayQNameByPrefix extends QNameProperty {
	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		GOMContext context = (GOMContext)state.currentContext();
		XmlDocumentSet set = (XmlDocumentSet)context.getDSM();

		String qualifiedName = (String)args[0].evaluate(state);
		qualifiedName = qualifiedName.trim();
		Object[] contextKeys = (Object[])args[1].evaluate(state);
		// The keys array is passed on unchanged, so the same array lookup serves
		// EnumerationQNameByPrefix after its conversion.
		return set.parseObjectQName(qualifiedName, contextKeys);
	}
}
