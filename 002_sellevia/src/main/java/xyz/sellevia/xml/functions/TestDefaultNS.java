/*
 * Implements testDefaultNS, a query predicate that tests whether an element's value string, taken
 * as a namespace URI, belongs to a list of namespace prefixes. When that list is a constant and a
 * DsmSchema is available as scratch state, resolve parses it once into URIs and caches them in
 * defaultNS and namespaces. Evaluate then compares URIs directly. Otherwise evaluate maps the
 * element's URI back to a prefix and searches for it as a whole token in the prefix string. In
 * that case the string is evaluated again on every call.
 */
package xyz.sellevia.xml.functions;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BooleanFunction;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.FunctionRegistry;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.generator.GOMContext;
import xyz.sellevia.api.generator.GOMElement;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.xml.Keywords;
import xyz.sellevia.xml.XmlDocumentType;
import xyz.sellevia.xml.XmlElement;

public final class TestDefaultNS extends BooleanFunction {
	public TestDefaultNS() { }

	public final static void register(FunctionRegistry registry) {
		registry.declareFunctionSets("testDefaultNS", new ArgDef[][] {
			new ArgDef[] { XMLFunctionKeys.prefixesKey },
			new ArgDef[] { XMLFunctionKeys.elementKey, XMLFunctionKeys.prefixesKey } },
			Keywords.RETURN_TYPES, new TestDefaultNS());
	}

	/**
	 * This is set only by resolve, to the first distinct URI found; while it stays null, evaluate
	 * uses the token search.
	 */
	private String defaultNS = null;
	/**
	 * This is non-null only when resolve found two or more distinct URIs, and it then holds all of
	 * them, including defaultNS.
	 */
	private String[] namespaces = null;

	@Override
	public final FlexQuery resolve(QueryState state, GOMElementType elementType)
			throws FlexQueryException {
		// The prefix list is always the last argument, whichever of the two signatures is used.
		FlexQuery query = args[argCount - 1];
		if(!query.isConstant(state))
			return this;
		// The scratch object supplies the schema whose document type maps prefixes to URIs, and
		// without it the work is left to evaluate.
		DsmSchema domain = (DsmSchema)state.getScratch();
		if(domain == null)
			return this;
		XmlDocumentType xmlType = (XmlDocumentType)domain.getDsmType();
		try {
			String prefixes = (String)query.evaluate(state);

			List list = new ArrayList();
			String namespace;
			int start = 0;
			int count = 0;
			int length = prefixes.length();

			// prefixes are separated by ';' or spaces; a single '*' stands for the empty namespace
			for(int i = 0; i < length; ++i) {
				char c = prefixes.charAt(i);
				if(c == ';' || c == ' ') {
					if(count > 0) {
						// For "xs;*" the first token gives the URI mapped to xs, and the lone "*"
						// adds the empty string.
						if(count == 1 && prefixes.charAt(start) == '*')
							namespace = StringUtil.EMPTY;
						else
							namespace = xmlType.getPrefixUri(prefixes.substring(start, start + count));
						// Prefixes with no mapping yield null and are dropped, and repeats are
						// skipped, so the list keeps the order of first occurrence.
						if(namespace != null && !list.contains(namespace))
							list.add(namespace);
						count = 0;
					}
					// Because start moves past every separator, runs such as "a; b" produce no
					// empty tokens.
					start = i + 1;
				} else
					++count;
			}
			// This flushes the last token, which has no trailing separator to trigger the code
			// inside the loop.
			if(count > 0) {
				if(count == 1 && prefixes.charAt(start) == '*')
					namespace = StringUtil.EMPTY;
				else
					namespace = xmlType.getPrefixUri(prefixes.substring(start, start + count));
				if(namespace != null && !list.contains(namespace))
					list.add(namespace);
			}
			// If no prefix resolved, defaultNS stays null, so evaluate falls back to searching the
			// prefix string.
			if(list.isEmpty())
				return this;
			defaultNS = (String)list.get(0);
			if(list.size() > 1)
				namespaces = (String[])list.toArray(new String[list.size()]);
		} catch(SelleViaException exception) {
			throw new FlexQueryException(exception, query);
		}
		return this;
	}

	@Override
	public final Object evaluate(QueryState state) throws SelleViaException {
		XmlElement element;
		if(argCount == 1) {
			GOMContext context = (GOMContext)state.currentContext();
			element = (XmlElement)context.getContextElement().getDSMElement();
		} else {
			GOMElement gomElement = (GOMElement)args[0].evaluate(state);
			if(gomElement == null)
				return Boolean.FALSE;
			element = (XmlElement)gomElement.getDSMElement();
		}
		// The element's value string is taken as its namespace URI.
		String namespace = element.getValueString();
		int start;
		if(defaultNS != null) {
			// With several cached URIs the whole array is scanned, and with one only defaultNS is
			// compared.
			if(namespaces != null) {
				String[] namespaces = this.namespaces;
				for(int i = 0, limit = namespaces.length; i < limit; ++i) {
					String string = namespaces[i];
					if(string.equals(namespace))
						return Boolean.TRUE;
				}
			} else if(defaultNS.equals(namespace))
				return Boolean.TRUE;
			return Boolean.FALSE;
		}

		XmlDocumentType xmlType = element.getSchema();

		// A null or empty namespace is looked up as "*", matching the token resolve treats as
		// empty, and a URI with no known prefix gives FALSE.
		String uriPrefix = namespace != null && namespace.length() > 0?
				xmlType.getUriPrefix(namespace): "*";
		if(uriPrefix == null)
			return Boolean.FALSE;

		String prefixes = (String)args[argCount - 1].evaluate(state);
		int size = uriPrefix.length(), length = prefixes.length();
		// the prefix matches only as a whole ';' or space separated token
		start = 0;
		// For prefixes "xab;ab" and uriPrefix "ab", the hit at 1 follows 'x' and is skipped to 3.
		// The next hit is at 4, after ';', and ends at the string length 6, so the result is TRUE.
		while((start = prefixes.indexOf(uriPrefix, start)) >= 0) {
			if(start > 0) {
				char c = prefixes.charAt(start - 1);
				if(c != ';' && c != ' ') {
					start += size;
					continue;
				}
			}
			// If the hit is followed by a non-separator, start already points past it, so the
			// search resumes there.
			if((start += size) < length) {
				char c = prefixes.charAt(start);
				if(c != ';' && c != ' ')
					continue;
			}
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
}
