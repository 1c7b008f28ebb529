package xyz.sellevia.core.generator.functions.elements.attrs;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Base class of the attribute functions called as <code>f(name)</code> on the current element or
 * <code>f(element, name)</code> on the given one.
 */
abstract class AttrQueryBase extends BaseQuery {
    /**
     * The argument sets (name) and (element, name).
     */
    static final ArgDef[][] NAME_ARGS = new ArgDef[][] {
        { QueryKeys.attrNameKey },
        { QueryKeys.elementType, QueryKeys.attrNameKey }
    };

    AttrQueryBase(Class type) {
        super(type);
    }

    /**
     * 1 when the first argument is the element, 0 otherwise.
     */
    final int nameIndex() {
        return (args[0].getType() == STRING) ? 0 : 1;
    }

    /**
     * The element to read: the given one, which may be null, or the current element.
     */
    final GenElement element(QueryState state) throws SelleViaException {
        if (nameIndex() > 0)
            return (GenElement) args[0].evaluate(state);
        return ((GeneratorContext) state.currentContext()).currentElement();
    }

    /**
     * The trimmed attribute name.
     */
    final String name(QueryState state) throws SelleViaException {
        return ((String) args[nameIndex()].evaluate(state)).trim();
    }

    /**
     * The attribute value, or null when the element is null or has no such value.
     */
    final Object value(QueryState state) throws SelleViaException {
        GenElement element;
        if ((element = element(state)) == null)
            return null;
        return element.getAttributeValue((GeneratorContext) state.currentContext(), name(state));
    }
}
