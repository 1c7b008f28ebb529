/*
 * Serves as the base for operations whose static type is always stringType. Its constructors pass
 * spans and one or two operands straight to Expression, and getType is final, so subclasses cannot
 * change the type.
 */
package xyz.sellevia.expr;

import xyz.sellevia.renderer.ComponentUtil;

abstract class TypedBinaryExpr
extends Expression
{
    TypedBinaryExpr(Expression left, Expression right) {
        super(left, right);
    }

    TypedBinaryExpr(ComponentUtil span,
                    Expression left, Expression right) {
        super(span, left, right);
    }

    TypedBinaryExpr(ComponentUtil span,
                    Expression operand) {
        super(span, operand);
    }

    @Override
    public final Class getType() {
        return stringType;
    }
}
