/*
 * Implements a return statement. When the expression is parsed, checkReturnType compares the type
 * of the result expression with a function's declared type. At run time, evaluate stores the
 * result in a shared ReturnException and throws it to leave the enclosing body. BlockExpr.simplify
 * unwraps a trailing ReturnExpr through getValue, so a return in last position needs no throw.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.StringUtil;

final class ReturnExpr
extends Expression {

    // a single shared instance carries the returned value out of the body
    private static final ReturnException returnSignal;
    /**
     * The span of the return token, used to place type errors.
     */
    private ComponentUtil position;

    ReturnExpr(Token invocationSymbol, Expression resultExpression) {
        super(invocationSymbol.position.start, resultExpression.span.end, resultExpression);
        this.position = invocationSymbol.position;
    }


    final Class checkReturnType(Class expectedReturnType, 
                                String functionAlias, 
                                QueryEngine engine) 
        throws FlexQueryException {

        Class returnType;
        // A null result fits any declared type that is not a basic type. Otherwise the found type
        // must be assignable to the expected one, as Integer is to Number.
        if (TypeUtil.isNullType(returnType = this.firstOperand.getType()) ?
                                                                  !TypeUtil.isBasicType(expectedReturnType)
                                                                : expectedReturnType.isAssignableFrom(returnType))  {
            return returnType;
        }

        // A mismatch is an error only outside lenient mode; in lenient mode the found type is
        // returned.
        if (!engine.isLenient()) {
            StringBuffer message;
            (message = new StringBuffer()).append("Wrong 'return' statement result type!");
            message.append('\n');
            StringUtil.appendTypeMismatch(message, functionAlias,
                                    TypeUtil.shortTypeName(expectedReturnType),
                                    TypeUtil.shortTypeName(returnType));
            throw new FlexQueryException(message.toString(), this.position);
        }
        return returnType;
    }


    final Expression getValue() {
        return this.firstOperand;
    }


    @Override
    public final Class getType() {
        return this.firstOperand.getType();
    }


    @Override
    public final Object evaluate(QueryState state) {
        // Because the instance is static, the value must be read from the exception before another
        // return runs.
        returnSignal.value = this.firstOperand.evaluate(state);
        // rethrow lets this checked exception leave evaluate, which declares no exceptions.
        throw rethrow(returnSignal);
    }


    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    static {
        returnSignal = new ReturnException();
    }
}
