package xyz.sellevia.query.serviceattr;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.BaseQuery;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.query.keys.QueryKeys;

/**
 * Base class of the service attribute functions. Service attributes are named values that a
 * template stores on a generator element; they are not part of the data source.
 * <p>
 * Each function is called with the attribute name, optionally preceded by the element; without
 * one, the current element is used.
 */
abstract class ServiceAttrQuery extends BaseQuery
{
    /**
     * The two argument sets of the getters: (name) and (element, name).
     */
    static final ArgDef[][] NAME_ARGS = new ArgDef[][] {
        { QueryKeys.attrNameKey },
        { QueryKeys.elementType, QueryKeys.attrNameKey }
    };

    /**
     * Number of arguments that follow the element argument.
     */
    private int nameArgs;

    ServiceAttrQuery(Class type, int nameArgs)
    {
        super(type);
        this.nameArgs = nameArgs;
    }

    /**
     * Offset of the name argument: 1 when the element is given, 0 otherwise.
     */
    final int nameIndex()
    {
        return (argCount > nameArgs) ? 1 : 0;
    }

    /**
     * The element the function works on; null when an explicit element evaluates to null.
     */
    final GenElement element(QueryState state)
        throws SelleViaException
    {
        if (argCount > nameArgs)
            return (GenElement)args[0].evaluate(state);
        return ((GeneratorContext)state.currentContext()).currentElement();
    }

    /**
     * The trimmed attribute name.
     */
    final String name(QueryState state)
        throws SelleViaException
    {
        return ((String)args[nameIndex()].evaluate(state)).trim();
    }

    /**
     * The value of the service attribute, or null when it or the element is missing.
     */
    final Object value(QueryState state)
        throws SelleViaException
    {
        GenElement element;
        if ((element = element(state)) == null)
            return null;
        return element.getServiceAttribute(name(state));
    }
}
