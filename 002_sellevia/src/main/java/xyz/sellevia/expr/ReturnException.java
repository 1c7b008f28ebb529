/*
 * Carries a returned result in value; ReturnExpr fills value before throwing it.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQueryException;

public final class ReturnException extends FlexQueryException {

    ReturnException() {
    }

    Object value;
}
