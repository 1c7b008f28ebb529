package xyz.sellevia.expr;

/**
 *
 * Indicates that there are no more characters in the input.
 */
final class EndOfInputException extends Exception {

	/**
	 * Carries no message; the lexer turns it into an EOF token or a FlexQueryException.
	 */
	public EndOfInputException() {
	}

}
