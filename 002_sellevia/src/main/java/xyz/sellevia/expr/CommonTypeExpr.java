/*
 * Combines two operands so the first non-null value wins, and works out, when the expression is
 * parsed, a static type that both sides can share. The create factory sends a string-typed first
 * operand to the string variants instead.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;

final class CommonTypeExpr extends Expression {

    private Class resultType;

    private CommonTypeExpr(Expression firstOperand, Expression secondOperand) {
        super(firstOperand, secondOperand);
        Class firstType = firstOperand.getType();
        Class secondType = secondOperand.getType();

        // This is the fallback when neither type contains the other; for example, Integer and
        // String give anyType.
        resultType = anyType;

        // The nullType marker defers to the other side: with String it gives stringType, with a
        // basic type it stays anyType.
        if (firstType == TypeHolder.nullType) {
            if (secondType == stringType) {
                resultType = stringType;
            } else if (!TypeUtil.isBasicType(secondType)) {
                resultType = secondType;
            }

        } else if (secondType == TypeHolder.nullType) {
            if (!TypeUtil.isBasicType(firstType)) {
                resultType = firstType;
            }

        } else {
            // For example, Number and Integer give Number, since Number is assignable from
            // Integer.
            if (firstType.isAssignableFrom(secondType)) {
                resultType = firstType;
            } else if (secondType.isAssignableFrom(firstType)) {
                resultType = secondType;
            } 
        }
    }


    @Override
    public final Class getType() {
        return this.resultType;
    }


    @Override
    public final Object evaluate(QueryState state) {
        Object value;
        // The second operand is evaluated only if the first yields null.
        if ((value = this.firstOperand.evaluate(state)) != null) 
            return value;

        return this.operands[1].evaluate(state);
    }


    static Expression create(Expression firstOperand, Expression secondOperand) {
        Expression result;
        // The choice looks only at the first operand's static type.
        if (firstOperand.isStringType()) {
            if (secondOperand.isStringType()) {
                result = new StringOrExpr(firstOperand, secondOperand);
            } else {
                result = new TypedStringOrExpr(firstOperand, secondOperand);
            }
        } else {
            result = new CommonTypeExpr(firstOperand, secondOperand);
        }
        return result;
    }

}
