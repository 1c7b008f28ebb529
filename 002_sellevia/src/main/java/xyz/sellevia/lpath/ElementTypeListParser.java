/*
 * Parses an element-type list into an Element2 array; the list is one name or several names
 * separated by '|' or ';', a parenthesised list, or '*'. parseToken resolves each name into the
 * inherited items list, and DsmSchema.resolveTypes turns the collected items into the result.
 * createError builds every error as an ElementTypeException, which is what the cast in parse
 * relies on.
 */
package xyz.sellevia.lpath;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.dsm.SchemaElementType;

public final class ElementTypeListParser extends LPathParser {
	public ElementTypeListParser(DsmSchema context) {
		super(context);
	}

	public final Element2[] parse(Element2 source, String content, String defaultNamespace, boolean automatic, boolean tolerant) throws ElementTypeException {
		this.reset(content, defaultNamespace, tolerant, null);
		items.clear();

		try {
			// token -2 is a name, -1 the end of input
			scan: switch (nextToken()) {
			case -2:
				// Each name must be followed by '|', ';' or the end of the list. For "A|B", A is
				// parsed, '|' is seen and B is parsed; the end token then leaves the switch. For
				// "A|", the token after '|' is not a name, so the loop ends and an error is
				// thrown.
				do {
					parseToken(source, tokenText);
					nextToken();
					if (tokenType != '|' && tokenType != ';')
						break scan;
				} while (nextToken() == -2);
				throw unexpectedTokenError();

			case '(':
				for (;;) {
					if (nextToken() != -2)
						throw unexpectedTokenError();
					parseToken(source, tokenText);
					nextToken();
					if (tokenType != '|' && tokenType != ';')
						break;
				}
				// The parenthesised form must end with ')' right after the last name, and nothing
				// may follow it.
				if (tokenType != ')')
					throw unexpectedTokenError();
				nextToken();
				break;

			case '*':
				// '*' must be the whole input. It yields the global element when automatic is set
				// and an empty array otherwise, without calling resolveTypes.
				if (nextToken() != -1)
					throw unexpectedTokenError();
				return automatic ? context.getGlobalElement().selfArray : Element2.EMPTY_ELEMENTS;
			}

			// Empty input skips the switch and passes this check with no items collected.
			if (tokenType != -1)
				throw unexpectedTokenError();
		} catch (LevelledException err) {
			throw (ElementTypeException) err;
		}

		return DsmSchema.resolveTypes(items, automatic);
	}

	/**
	 * A '~' prefix collects every type with that name. Otherwise lookup depends on the source:
	 * without a source or with a primary one, the plain name is tried first and then the global
	 * name. A non-primary source first gets a chance to resolve the name through matchesName.
	 * Unresolved names become unknown types in lenient mode and errors otherwise.
	 */
	private void parseToken(Element2 source, String chunk) throws LevelledException {
		int length = chunk.length();

		// The length check makes a lone "~" an ordinary name rather than an empty qualified one.
		if (length > 1 && chunk.charAt(0) == '~') {
			chunk = chunk.substring(1, length);
			if (!context.collectByName(items, chunk)) {
				if (lenient) {
					items.add(context.getOrCreateUnknown(chunk));
				} else
					throw unknownElementError(chunk);
			}
			return;
		}

		SchemaElementType elementType;
		if (source == null || source.isPrimary()) {
			elementType = context.findByName(chunk);
			if (elementType != null) {
				if (!elementType.isVisible()) {
					if (lenient) {
						context.addWithRelatives(elementType, items);
						return;
					}
					throw ambiguousElementError(chunk);
				}
			} else {
				elementType = context.findByGlobalName(chunk);
				if (elementType == null) {
					if (lenient)
						items.add(context.getOrCreateUnknown(chunk));
					else
						throw unknownElementError(chunk);
					return;
				}
			}
		} else {
			if (source.matchesName(items, chunk))
				return;

			elementType = context.findByName(chunk);
			if (elementType != null) {
				// Under a non-primary source, a non-visible type is treated as ambiguous only when
				// it is also local; other non-visible types are added directly below.
				if (!elementType.isVisible() && elementType.isLocal()) {
					if (lenient) {
						context.addWithRelatives(elementType, items);
						return;
					}
					throw ambiguousElementError(chunk);
				}
			} else {
				elementType = context.findByGlobalName(chunk);
				if (elementType == null) {
					if (lenient)
						items.add(context.getOrCreateUnknown(chunk));
					else
						throw unknownElementError(chunk);
					return;
				}
			}
		}

		items.add(elementType);
	}

	@Override
	protected final LevelledException createError(String message, int level) {
		return new ElementTypeException(message, level);
	}
}
