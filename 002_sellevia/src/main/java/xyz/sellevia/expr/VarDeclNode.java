/*
 * Declares a query variable: the constructor records its declared type in the shared ParamSpec,
 * using OBJECT when none is given. Each evaluate call declares the slot again in the engine, sets
 * its type and default value, and returns the slot's VariableValue.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;

final class VarDeclNode
        extends
        Expression {

    private String name;

    private int slotIndex;

    /**
     * The declared type of the variable, or null when none was declared.
     */
    private Class type;

    // default value for a declared basic type
    private Object value;

    VarDeclNode(Token matchedToken, ParamSpec paramSpec, Class dataType) {
        super(matchedToken.position);

        name = paramSpec.name;
        slotIndex = paramSpec.index;

        type = dataType;
        if (type != null) {
            paramSpec.type = type;
            // Only basic types get a default value from TypeUtil.defaultValue; other types leave
            // it null.
            if (TypeUtil.isBasicType(type)) {
                value = TypeUtil.defaultValue(type);
            }
        }
        else {
            paramSpec.type = ValueTypes.OBJECT;
        }
    }

    public final Class getType() {
        return FLEX_VAR;
    }

    public final Object evaluate(QueryState st) {
        // Declares the slot on every evaluation, so the type and default value are set afresh each
        // time the declaration runs.
        VariableValue slotVariable =
                ((QueryEngine)st).declareSlot(slotIndex, name);

        slotVariable.type = type;
        slotVariable.defaultValue = value;

        return slotVariable;
    }
}
