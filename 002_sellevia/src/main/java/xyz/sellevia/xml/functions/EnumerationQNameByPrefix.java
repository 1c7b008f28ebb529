/*
 * Implements the prefixed-name QName form whose second argument is an Enumeration of context keys.
 * It trims the qualified name, converts the enumeration to an Object array, and resolves the name
 * with parseObjectQName.
 */
package xyz.sellevia.xml.functions;

import java.util.Enumeration;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.xml.QNameProperty;
import xyz.sellevia.xml.XmlDocumentSet;

final class EnumerationQNameByPrefix extends QNameProperty {
	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		GOMContext context = (GOMContext)state.currentContext();
		XmlDocumentSet set = (XmlDocumentSet)context.getDSM();

		String qualifiedName = (String)args[0].evaluate(state);
		qualifiedName = qualifiedName.trim();
		Enumeration keys = (Enumeration)args[1].evaluate(state);
		// The conversion lets this form share parseObjectQName with ArrayQNameByPrefix.
		Object[] contextKeys = MathUtil.toArray(keys);
		return set.parseObjectQName(qualifiedName, contextKeys);
	}
}
