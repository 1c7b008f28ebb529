/*
 * Compiles an assignment to a numbered query variable. The constructor records the variable's name
 * and slot. bindAssignment then attaches the rvalue, checks it against the variable's recorded
 * type for the operator, builds a ValueOperation for add-assign and subtract-assign, and writes
 * the resulting type back to the shared ParamSpec. evaluate runs that operation or the plain
 * rvalue and stores the result in the engine slot. bindAssignment must run before getType or
 * evaluate, because it sets the operand, the operation and the type.
 */
package xyz.sellevia.expr;

import java.util.HashMap;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.util.MathUtil;

/* package-visible only */
final class AssignNode
        extends
        Expression {

    private String name;
    /**
     * Slot position passed to QueryEngine.getSlot to read the current value and to setSlot to
     * store the new one.
     */
    private int slotIndex;
    private Class type;
    /**
     * Built only for add-assign and subtract-assign; null for a plain assignment or when lenient
     * mode lets an incompatible compound pass.
     */
    private ValueOperation operation;

    /**
     * Only name and slot are known here; the span end, operand, operation and type are filled in
     * later by bindAssignment.
     */
    AssignNode(Token matchedToken, ParamSpec paramSpec) {
        super(matchedToken.position);
        name = paramSpec.name;
        slotIndex = paramSpec.index;
    }

    final void bindAssignment(
            Expression rvalue, Token matchedToken,
            HashMap<String,ParamSpec> paramTypes)
            throws FlexQueryException {

        // Widens the node's span so it reaches the end of the rvalue.
        super.span.end = rvalue.span.end;

        Class valueType;

        super.setOperand(rvalue);
        // The type currently recorded for this variable name, as left by an earlier declaration or
        // assignment.
        ParamSpec paramSpec = paramTypes.get(name);
        valueType = paramSpec.type;

        Class rvalueType = rvalue.getType();

        // Operator 7 is add-assign and 8 is subtract-assign; any other value is treated as a plain
        // assignment.
        switch (matchedToken.operator) {
        case 7: // add and assign
            if (ValueTypes.NUMBER.isAssignableFrom(valueType)) {
                if (!ValueTypes.NUMBER.isAssignableFrom(rvalueType)) {
                    if (!matchedToken.lexer.isLenient()) {
                        throw matchedToken.incompatibleOperands(
                                rvalue, ValueTypes.NUMBER);
                    }
                }
                else if (valueType == ValueTypes.INTEGER
                        && rvalueType == ValueTypes.INTEGER) {
                    // Both sides INTEGER: int arithmetic; a slot holding 4 with x += 3 gives boxed
                    // 7, and the type stays INTEGER.
                    operation = state -> {
                        Object current =
                                ((QueryEngine)state).getSlot(slotIndex);
                        Object operand = firstOperand.evaluate(state);
                        return MathUtil.boxInt(
                                ((Number) current).intValue()
                                + ((Number) operand).intValue());
                    };
                    type = ValueTypes.INTEGER;
                }
                else {
                    // Any other numeric mix uses doubles; an INTEGER slot holding 4 with x += 2.5
                    // gives 6.5, and the type becomes NUMBER.
                    operation = state -> {
                        Object current =
                                ((QueryEngine)state).getSlot(slotIndex);
                        Object operand = firstOperand.evaluate(state);
                        return ((Number) current).doubleValue()
                                + ((Number) operand).doubleValue();
                    };
                    type = ValueTypes.NUMBER;
                }
            }
            else if (valueType == ValueTypes.STRING) {
                if (rvalueType == ValueTypes.STRING) {
                    // Null parts are skipped, so a null slot with s += "ab" yields "ab" rather
                    // than "nullab".
                    operation = state -> {
                        Object current =
                                ((QueryEngine)state).getSlot(slotIndex);
                        Object operand = firstOperand.evaluate(state);
                        StringBuffer out = new StringBuffer();

                        if (current != null) {
                            out.append(current.toString());
                        }
                        if (operand != null) {
                            out.append(operand.toString());
                        }
                        return out.toString();
                    };
                    type = ValueTypes.STRING;
                }
                else if (!matchedToken.lexer.isLenient()) {
                    throw matchedToken.incompatibleOperands(
                        rvalue, ValueTypes.STRING);
                }
            }
            else if (!matchedToken.lexer.isLenient()) {
                    throw matchedToken.error(
                        "Incompatible operands in operator '%1%'");
            }
            break;

        case 8: // subtract and assign
            if (ValueTypes.NUMBER.isAssignableFrom(valueType)) {
                if (!ValueTypes.NUMBER.isAssignableFrom(rvalueType)) {
                    if (!matchedToken.lexer.isLenient()) {
                        throw matchedToken.incompatibleOperands(
                            rvalue, ValueTypes.NUMBER);
                    }
                }
                else if (valueType == ValueTypes.INTEGER
                        && rvalueType == ValueTypes.INTEGER) {
                    operation = state -> {
                        Object current =
                                ((QueryEngine)state).getSlot(slotIndex);
                        Object operand = firstOperand.evaluate(state);
                        return MathUtil.boxInt(
                                ((Number) current).intValue()
                                - ((Number) operand).intValue());
                    };
                    type = ValueTypes.INTEGER;
                }
                else {
                    operation = state -> {
                        Object current =
                                ((QueryEngine)state).getSlot(slotIndex);
                        Object operand = firstOperand.evaluate(state);
                        return ((Number) current).doubleValue()
                                - ((Number) operand).doubleValue();
                    };
                    type = ValueTypes.NUMBER;
                }
            }
            else {
                if (!matchedToken.lexer.isLenient()) {
                        throw matchedToken.error(
                            "Incompatible operands in operator '%1%'");
                }
            }
            break;

        // A plain assignment gives the variable the rvalue's static type.
        default:
            operation = null;
            type = rvalueType;
            break;
        }

        // A compound case that builds no operation (lenient mode) stores the rvalue as is.
        if (operation == null)
            type = rvalueType;

        // Writing the type back means later nodes that read this ParamSpec see it; after x += 2.5
        // an INTEGER variable is seen as NUMBER.
        paramSpec.type = type;
    }

    public final Class getType() {
        return type;
    }

    /**
     * Stores the result in slot slotIndex and also returns it as the expression's value.
     */
    public final Object evaluate(QueryState st) {
        Object value;

        // The compound operation reads the old slot value before setSlot below replaces it.
        value = (operation != null) ? operation.execute(st)
                : firstOperand.evaluate(st);

        ((QueryEngine)st).setSlot(slotIndex, name, value);
        return value;
    }
}
