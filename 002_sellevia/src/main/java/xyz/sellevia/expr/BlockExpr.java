package xyz.sellevia.expr;

import java.util.List;

import xyz.sellevia.api.flexquery.QueryState;

final class BlockExpr
extends Expression
{
    private Class type;


    BlockExpr(List statements) {
        super(statements);
        // An empty list fails here with IndexOutOfBoundsException; the block's type is that of its
        // last statement.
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


    final Expression simplify(boolean noBlock) {
        Expression l_lastStatement;
        // A trailing return is replaced by its value, since the block already yields its last
        // statement.
        if ((l_lastStatement = this.operands[this.operands.length - 1]) instanceof ReturnExpr) 
            this.operands[this.operands.length - 1] = (l_lastStatement = ((ReturnExpr)l_lastStatement).getValue());
        
        // A one-statement block collapses to that statement.
        if (this.operands.length == 1) {
            this.firstOperand = l_lastStatement;
            return l_lastStatement;
        }
        return this;
    }


    @Override
    public final Object evaluate(QueryState state) {
        Object l_result = null;
        Expression[] l_statements;
        int l_count = (l_statements = this.operands).length;

        int l_index = 0;
        // Every statement runs for its effects; only the last result is returned, and null if
        // there are none.
        while (l_index < l_count) {
            Expression l_statement;
            l_result = (l_statement = l_statements[l_index]).evaluate(state);
            ++l_index;
        }
        return l_result;
    }
}
