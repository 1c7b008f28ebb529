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
        // The node spans from the start of the array expression to the end of the closing bracket.
        super(array.span.start, closeBracket.position.end);
        this.setBinaryOperands(array, index);

        Class l_arrayType;
        // Outside lenient mode a non-array operand is rejected here; in lenient mode the element
        // type falls back to anyType.
        if ((l_arrayType = array.getType()).isArray()) {
            this.componentType = l_arrayType.getComponentType();
        } else if (!openBracket.lexer.isLenient()) {
            String l_message = StringUtil.insertArg("Array required.\nFound type: %1%", TypeUtil.shortTypeName(l_arrayType));
            throw new FlexQueryException(l_message, array.span);
        } else {
            this.componentType = anyType;
        }
        // A non-numeric index is an error unless the lexer is lenient.
        if (!(index.isNumericType()
              || openBracket.lexer.isLenient())) {
            String l_message = StringUtil.insertArgs("Incompatible array index type.\nFound '%1%', required '%2%'",
                                                TypeUtil.shortTypeName(index.getType()),
                                                TypeUtil.shortTypeName(integerType));
            throw new FlexQueryException(l_message, new ComponentUtil(openBracket.position.start, closeBracket.position.end));
        }
    }

    @Override
    public final Class getType() {
        return this.componentType;
    }

    @Override
    public final Object evaluate(QueryState state) {
        Object l_array = this.firstOperand.evaluate(state);
        Object l_indexValue = this.operands[1].evaluate(state);
        if (l_array == null || !l_array.getClass().isArray() || !(l_indexValue instanceof Number))
            return null;
        int l_index = ((Number)l_indexValue).intValue();
        // A null array or an out-of-range index yields null instead of throwing; the index is
        // truncated, so 1.7 reads element 1.
        if (l_index >= 0 && l_index < Array.getLength(l_array))
            return Array.get(l_array, l_index);
        return null;
    }
}
