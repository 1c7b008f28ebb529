/*
 * Represents an indexing expression array[index] in the query expression tree. The constructor
 * checks operand types when the expression is parsed and fixes the result type, and evaluate reads
 * one element at run time. The two operands are stored through setBinaryOperands, so the array is
 * firstOperand and the index is operands[1]. Evaluation returns null instead of throwing when the
 * array value is null or not an array, the index is not a Number, or the index is out of range.
 */
package xyz.sellevia.expr;

import java.lang.reflect.Array;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.StringUtil;

final class ArrayIndexExpr
extends Expression
{
    private Class componentType;

    ArrayIndexExpr(Expression array, Expression index, 
                   Token openBracket, Token closeBracket)
    throws FlexQueryException
    {
        // The span runs from the start of the array operand through the closing bracket.
        super(array.span.start, closeBracket.position.end);
        this.setBinaryOperands(array, index);

        Class arrayType;
        // Outside lenient mode a non-array operand is rejected here; in lenient mode the element
        // type falls back to anyType.
        if ((arrayType = array.getType()).isArray()) {
            this.componentType = arrayType.getComponentType();
        } else if (!openBracket.lexer.isLenient()) {
            String message = StringUtil.insertArg("Array required.\nFound type: %1%", TypeUtil.shortTypeName(arrayType));
            throw new FlexQueryException(message, array.span);
        } else {
            this.componentType = anyType;
        }
        // A non-numeric index is an error unless the lexer is lenient.
        if (!(index.isNumericType()
              || openBracket.lexer.isLenient())) {
            String message = StringUtil.insertArgs("Incompatible array index type.\nFound '%1%', required '%2%'",
                                                TypeUtil.shortTypeName(index.getType()),
                                                TypeUtil.shortTypeName(integerType));
            throw new FlexQueryException(message, new ComponentUtil(openBracket.position.start, closeBracket.position.end));
        }
    }

    @Override
    public final Class getType() {
        return this.componentType;
    }

    @Override
    public final Object evaluate(QueryState state) {
        Object array = this.firstOperand.evaluate(state);
        Object indexValue = this.operands[1].evaluate(state);
        if (array == null || !array.getClass().isArray() || !(indexValue instanceof Number))
            return null;
        // A fractional index is truncated by intValue, so 1.9 reads element 1.
        int index = ((Number)indexValue).intValue();
        // A negative or too-large index, such as 3 on a three-element array, falls through to
        // null.
        if (index >= 0 && index < Array.getLength(array))
            return Array.get(array, index);
        return null;
    }
}
