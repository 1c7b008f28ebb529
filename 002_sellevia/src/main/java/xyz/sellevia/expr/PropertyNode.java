/*
 * Compiles an assignment to a property of an owner object. The constructor resolves the property's
 * definition and handler and rejects properties that cannot be assigned. bindAssignment attaches
 * the rvalue and the owner as operands, checks types, and for add-assign or subtract-assign builds
 * an OwnerOperation that reads the current value through readProperty. evaluate resolves the
 * owner, computes the value, writes it through the handler and returns it. prepare registers the
 * node with a traversal. bindAssignment must run before evaluate, since it sets the operands and
 * the operation.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

final class PropertyNode
        extends
        Expression {

    /**
     * The expression that yields the owner; when null, evaluate uses the query's current result
     * instead.
     */
    private Expression owner;

    private String propertyName;
    /**
     * The property token's position, attached to each error raised during evaluation.
     */
    private ComponentUtil sourceInfo;
    private PropertyDef propertyDef;
    /**
     * compute reads the property and assign writes it; it stays null when no PropertyInfo was
     * given.
     */
    private PropertyHandler propertyHandler;
    private Class valueType;
    /**
     * Set by bindAssignment only for add-assign and subtract-assign; null means the rvalue is
     * assigned as is.
     */
    private OwnerOperation operation;

    PropertyNode(Expression ownerExpr, Token matchedToken,
            PropertyInfo propInfo)
            throws FlexQueryException {

        // With an owner, the span runs from the owner's start so errors cover the whole
        // "owner.property" text.
        super.span = (ownerExpr != null)
                ? new ComponentUtil(ownerExpr.span.start,
                matchedToken.position.end)
                : new ComponentUtil(matchedToken.position.start,
                matchedToken.position.end);

        owner = ownerExpr;
        propertyName = matchedToken.text;

        sourceInfo = matchedToken.position;

        if (propInfo != null) {
            propertyDef = propInfo.property;
            propertyHandler = propertyDef.handler;
            valueType = propertyDef.type;

            // without flag 0x10 the property cannot be assigned
            if ((propertyDef.flags & 0x10) == 0) {
                throw new FlexQueryException(StringUtil.formatPair(
                        "Property '%1%' of owner type '%2%' is readonly"
                        + " and cannot be assigned", propertyName,
                        TypeUtil.simpleName(propInfo.targetType)),
                        matchedToken.position);
            }
        }
        else {
            valueType = ValueTypes.OBJECT;
        }
    }

    final void bindAssignment(Expression rvalue, Token matchedToken)
            throws FlexQueryException {

        // Widens the span to the end of the rvalue.
        super.span.end = rvalue.span.end;

        if (owner != null) {
            // evaluate reads the owner from operands[1] and the rvalue through firstOperand, so
            // this argument order matters.
            super.setBinaryOperands(rvalue, owner);
        }
        else {
            super.setOperand(rvalue);
        }

        // A null literal is refused for basic types other than STRING, so INTEGER = null fails
        // while STRING = null passes. Any other rvalue type must be assignable to the property
        // type.
        boolean wrongType = (rvalue.getType() == TypeHolder.nullType)
                ?  (valueType != ValueTypes.STRING
                && TypeUtil.isBasicType(valueType))
                : !valueType.isAssignableFrom(rvalue.getType());

        // Unlike the operator checks below, this error is raised in lenient mode too.
        if (wrongType) {
            throw matchedToken.error(StringUtil.format(
                    "Invalid property '%1%' assignment; incompatible data"
                    + " types.\nProperty type: %2%\nAssigned value: "
                    + "%3%", propertyName, TypeUtil.typeName(valueType),
                    TypeUtil.typeName(rvalue.getType())));
        }

        switch (matchedToken.operator) {
        case 7: // add and assign
            if (ValueTypes.NUMBER.isAssignableFrom(valueType)) {
                if (!ValueTypes.NUMBER.isAssignableFrom(rvalue.getType())) {
                    if (!matchedToken.lexer.isLenient()) {
                        throw matchedToken.incompatibleOperands(
                            rvalue, ValueTypes.NUMBER);
                    }
                }
                else if (valueType == ValueTypes.INTEGER) {
                    // A missing current value counts as zero, so null += 3 gives 3. Arithmetic
                    // uses int for any numeric rvalue, so intValue truncates a fraction and 5 +=
                    // 2.7 gives 7.
                    operation = (st, owner) -> {
                        Object current =
                                readProperty(st, owner);
                        if (current == null) {
                            current = MathUtil.ZERO_INT;
                        }
                        Object operand = firstOperand.evaluate(st);
                        return MathUtil.boxInt(
                                ((Number) current).intValue()
                                + ((Number) operand).intValue());
                    };
                }
                else {
                    // Double arithmetic for non-INTEGER numeric properties; 1.5 += 2 gives 3.5.
                    operation = (st, owner) -> {
                        Object current =
                                readProperty(st, owner);
                        if (current == null) {
                            current = MathUtil.ZERO_DOUBLE;
                        }
                        Object operand = firstOperand.evaluate(st);
                        return ((Number) current).doubleValue()
                                + ((Number) operand).doubleValue();
                    };
                }
            }
            else if (valueType == ValueTypes.STRING) {
                if (rvalue.getType() == ValueTypes.STRING) {
                    // Null parts are skipped, so a null property with += "x" gives "x".
                    operation = (st, owner) -> {
                        Object current = readProperty(st, owner);
                        Object operand = firstOperand.evaluate(st);
                        StringBuffer out = new StringBuffer();
                        
                        if (current != null) {
                            out.append(current.toString());
                        }
                        if (operand != null) {
                            out.append(operand.toString());
                        }
                        return out.toString();
                    };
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
                if (!ValueTypes.NUMBER.isAssignableFrom(rvalue.getType())) {
                    if (!matchedToken.lexer.isLenient()) {
                        throw matchedToken.incompatibleOperands(
                            rvalue, ValueTypes.NUMBER);
                    }
                }
                else if (valueType == ValueTypes.INTEGER) {
                    // Same int truncation as add-assign, so 5 -= 2.7 gives 3.
                    operation = (st, owner) -> {
                        Object current =
                                readProperty(st, owner);
                        if (current == null) {
                            current = MathUtil.ZERO_INT;
                        }
                        Object operand = firstOperand.evaluate(st);
                        return MathUtil.boxInt(
                                ((Number) current).intValue()
                                - ((Number) operand).intValue());
                    };
                }
                else {
                    operation = (st, owner) -> {
                        Object current =
                                readProperty(st, owner);
                        if (current == null) {
                            current = MathUtil.ZERO_DOUBLE;
                        }
                        Object operand = firstOperand.evaluate(st);
                        return ((Number) current).doubleValue()
                                - ((Number) operand).doubleValue();
                    };
                }
            }
            else {
                if (!matchedToken.lexer.isLenient()) {
                    throw matchedToken.error(
                            "Incompatible operands in operator '%1%'");
                }
            }
            break;

        default:
            operation = null;
            break;
        }
    }

    /**
     * The owner parameter is the evaluated owner object, not the owner expression field. The same
     * holds for the owner parameter inside the lambdas above.
     */
    private Object readProperty(QueryState st, Object owner)
            throws FlexQueryException {

        Object current;

        // A null owner yields null, which the numeric operations treat as zero.
        if (owner != null) {
            try {
                current = propertyHandler.compute(st, owner);
            }
            catch (SelleViaException fde) {
                throw new FlexQueryException(fde, StringUtil.formatSingle(
                        "When obtaining value of property '%1%'",
                        propertyName), sourceInfo);
            }
            catch (Throwable t) {
                throw new FlexQueryException(t, t, StringUtil.formatSingle(
                        "When obtaining value of property '%1%'",
                        propertyName), sourceInfo);
            }
        }
        else {
            current = null;
        }

        // A value that does not match the declared property type is rejected before any arithmetic
        // casts it.
        if (current != null && !valueType.isInstance(current)) {
            throw new FlexQueryException(StringUtil.format(
                    "Wrong data type returned by property '%1%'.\n"
                    + "Expected type:  %2%\nReturned type:  %3%",
                    propertyName, TypeUtil.typeName(valueType),
                    MathUtil.describeClass(current.getClass(), true)),
                    sourceInfo);
        }

        return current;
    }

    public final Class getType() {
        return valueType;
    }

    public final Object evaluate(QueryState st) {
        try {
            Object ownerObject;

            // Two operands mean an explicit owner expression; otherwise the query's current result
            // is the owner.
            if (operands.length > 1) {
                ownerObject = operands[1].evaluate(st);
            }
            else {
                ownerObject = st.getResult();
            }

            // The owner is evaluated and checked before the rvalue, so a null owner stops
            // evaluation before the rvalue runs.
            if (ownerObject == null) {
                throw new FlexQueryException(StringUtil.formatSingle(
                        "Null owner of property '%1%'", propertyName),
                        sourceInfo);
            }

            Object value;

            if (operation != null) {
                value = operation.execute(st, ownerObject);
            }
            else if ((value = firstOperand.evaluate(st)) == null) {
                // Only a plain assignment reaches here; a null for a STRING property is stored as
                // an empty string, while other types store null.
                if (valueType == ValueTypes.STRING) {
                    value = StringUtil.EMPTY;
                }
            }

            try {
                propertyHandler.assign(ownerObject, value);
            }
            catch (SelleViaException fde) {
                throw new FlexQueryException(fde, StringUtil.formatSingle(
                        "When assigning value to property '%1%'",
                        propertyName), sourceInfo);
            }
            catch (Throwable t) {
                throw new FlexQueryException(t, t, StringUtil.formatSingle(
                        "When assigning value to property '%1%'",
                        propertyName), sourceInfo);
            }

            // Returning the assigned value lets the assignment be used inside a larger expression.
            return value;
        }
        catch (Throwable thrown) {
            // evaluate declares no checked exceptions, so every throwable, including
            // FlexQueryException, leaves through sneakyThrow unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public final void prepare(TemplateTraversal traversal) {
        switch (traversal.kind) {
        // For traversal kind 5, the node is registered under its property name with 0 when a
        // handler exists and -1 otherwise.
        case 5:
            traversal.addQueryIndexed(this, propertyName,
                    (propertyHandler != null) ? 0 : -1);
            break;
        default:
            break;
        }
        // The superclass prepare runs for every traversal kind, after any registration above.
        super.prepare(traversal);
    }

    // rethrows any exception, including checked ones, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable is thrown as is. T is inferred
        // as RuntimeException at the call site, so callers need no throws clause.
        throw (T) thrown;
    }
}
