package xyz.sellevia.expr;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Creates an array of the given component type from the values
 * of its operands; operands that are arrays, collections or
 * enumerations are expanded into their elements.
 */
public final class ArrayNode
        extends
        Expression {

    private Class componentType;

    private Class arrayType;

    private int elementCount;

    /**
     * elementCount keeps the operand count while every operand's static type is the null type
     * (TypeHolder.nullType) or fits the component type, so evaluate can fill a fixed-size array.
     * An Object[], Collection or Enumeration operand, or in lenient mode any other operand, sets it
     * to -1 and sizing moves to evaluate.
     */
    ArrayNode(ComponentUtil matchedSpan, Token token,
            Class elementType, Expression[] elements)
            throws FlexQueryException {
        super(matchedSpan);

        super.setOperands(elements);

        componentType = elementType;
        // A zero-length instance yields the array class, e.g. component String gives String[].
        arrayType = Array.newInstance(componentType, 0).getClass();

        elementCount = elements.length;
        Class valueType;

        for (Expression se : elements) {
            valueType = se.getType();
            if (valueType == TypeHolder.nullType
                    || componentType.isAssignableFrom(valueType)) {
                continue;
            }

            if (Object[].class.isAssignableFrom(valueType)
                    || Collection.class.isAssignableFrom(valueType)
                    || Enumeration.class.isAssignableFrom(valueType)) {
                // delay until runtime array creation
                elementCount = -1;
            }
            else if (!token.lexer.isLenient()) {
                throw new FlexQueryException(StringUtil.format(
                        "Incompatible %1%[] creation parameter: '%2%'"
                        + "\nAllowed parameter types: %3%, null, Object[]"
                        + ", Vector, Enumeration\nFound type: %4%",
                        new String[] {
                        token.text,
                        token.lexer.substringOf(se.span).trim(),
                        TypeUtil.typeName(elementType),
                        TypeUtil.typeName(valueType)
                }), se.span);
            }
            else {
                elementCount = -1;
            }
        }
    }

    public final Class getType() {
        return arrayType;
    }

    /**
     * True only when every operand is constant; with no operands it is true.
     */
    public final boolean isConstant(QueryState st) {
        for (Expression se : operands) {
            if (!se.isConstant(st)) {
                return false;
            }
        }
        return true;
    }

    public final Object evaluate(QueryState st) {
        // Fixed-size path: one slot per operand, filled in operand order without filtering.
        if (elementCount >= 0) {
            Object[] array = (Object[])Array.newInstance(
                    componentType, elementCount);

            int i = 0;
            for (Expression se : operands) {
                array[i++] = se.evaluate(st);
            }
            return array;
        }

        // Runtime path: null and componentType instances are kept; Object[], Collection and
        // Enumeration values are expanded one level, and elements of the wrong type are dropped.
        // For component String, operands "a" and {"b", 3} give {"a", "b"}.
        List vector = new ArrayList();
        Object value;

        for (Expression se : operands) {
            value = se.evaluate(st);
            if (value == null || componentType.isInstance(value)) {
                vector.add(value);
                continue;
            }

            if (value instanceof Object[]) {
                for (Object o : (Object[])value) {
                    if (o == null || componentType.isInstance(o)) {
                        vector.add(o);
                    }
                }
            }
            else if (value instanceof Collection) {
                for (Object o : (Collection<?>)value) {
                    if (o == null || componentType.isInstance(o)) {
                        vector.add(o);
                    }
                }
            }
            else if (value instanceof Enumeration) {
                Enumeration<?> enu = (Enumeration<?>)value;
                while (enu.hasMoreElements()) {
                    if ((value = enu.nextElement()) == null
                            || componentType.isInstance(value)) {
                        vector.add(value);
                    }
                }
            }
        }

        // The presized componentType array keeps the runtime type equal to getType(), not
        // Object[].
        return vector.toArray((Object[])Array.newInstance(
                componentType, vector.size()));
    }
}
