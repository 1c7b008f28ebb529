/*
 * Holds a sequence of statement expressions that run in order, and the value of the last one
 * becomes the block's value. The static type comes from the last statement unless setType replaces
 * it.
 */
package xyz.sellevia.expr;

import java.util.List;

import xyz.sellevia.api.flexquery.QueryState;

final class BlockExpr
extends Expression
{
    private Class type;


    /**
     * The list must not be empty, because get(size - 1) reads the last statement.
     */
    BlockExpr(List statements) {
        super(statements);
        this.type = ((Expression)statements.get(statements.size() - 1)).getType();
    }


    BlockExpr(Expression singleStatement) {
        this.setOperand(singleStatement);
        this.type = singleStatement.getType();
    }


    final void setType(Class resultType) {
        this.type = resultType;
    }


    @Override
    public final Class getType() {
        return this.type;
    }


    /**
     * A trailing return is unwrapped into its value. A block with only one statement returns that
     * statement in place of the block.
     */
    final Expression simplify(boolean noBlock) {
        Expression lastStatement;
        if ((lastStatement = this.operands[this.operands.length - 1]) instanceof ReturnExpr) 
            this.operands[this.operands.length - 1] = (lastStatement = ((ReturnExpr)lastStatement).getValue());
        
        if (this.operands.length == 1) {
            this.firstOperand = lastStatement;
            return lastStatement;
        }
        return this;
    }


    @Override
    public final Object evaluate(QueryState state) {
        Object result = null;
        Expression[] statements;
        int count = (statements = this.operands).length;

        int index = 0;
        // Every statement runs, and only the last result is kept.
        while (index < count) {
            Expression statement;
            result = (statement = statements[index]).evaluate(state);
            ++index;
        }
        return result;
    }
}
