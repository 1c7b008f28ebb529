package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.QueryState;

/**
 * Yields the first operand unless it is null, then the second; the declared type is the one
 * covering both.
 */
final class CommonTypeExpr extends Expression {

    private Class resultType;

    private CommonTypeExpr(Expression firstOperand, Expression secondOperand) {
        super(firstOperand, secondOperand);
        Class l_firstType = firstOperand.getType();
        Class l_secondType = secondOperand.getType();

        // Stays anyType when neither operand type covers the other.
        resultType = anyType;

        // The objectClass marker defers to the other side: with String it gives stringType, with a
        // basic type it stays anyType.
        if (l_firstType == TypeHolder.objectClass) {
            if (l_secondType == stringType) {
                resultType = stringType;
            } else if (!TypeUtil.isBasicType(l_secondType)) {
                resultType = l_secondType;
            }

        } else if (l_secondType == TypeHolder.objectClass) {
            if (!TypeUtil.isBasicType(l_firstType)) {
                resultType = l_firstType;
            }

        } else {
            // For example, Number and Integer give Number, while Integer and String give anyType.
            if (l_firstType.isAssignableFrom(l_secondType)) {
                resultType = l_firstType;
            } else if (l_secondType.isAssignableFrom(l_firstType)) {
                resultType = l_secondType;
            } 
        }
    }


    @Override
    public final Class getType() {
        return this.resultType;
    }


    @Override
    public final Object evaluate(QueryState state) {
        Object l_value;
        if ((l_value = this.firstOperand.evaluate(state)) != null) 
            return l_value;

        return this.operands[1].evaluate(state);
    }


    static Expression create(Expression firstOperand, Expression secondOperand) {
        Expression l_result;
        // String-typed first operands use the string-or nodes, which fall back on empty text as
        // well as on null.
        if (firstOperand.isStringType()) {
            if (secondOperand.isStringType()) {
                l_result = new StringOrExpr(firstOperand, secondOperand);
            } else {
                l_result = new TypedStringOrExpr(firstOperand, secondOperand);
            }
        } else {
            l_result = new CommonTypeExpr(firstOperand, secondOperand);
        }
        return l_result;
    }

}
