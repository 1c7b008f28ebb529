/*
 * A lexical token from ExpressionLexer: one of the kinds below, plus a literal value, operator
 * code or identifier text depending on the kind, and its source span. Its error helpers build
 * FlexQueryException messages that quote the token's own text, cut from the lexer's source through
 * substringOf, so position needs both start and end set.
 */
package xyz.sellevia.expr;

import xyz.sellevia.api.flexquery.FlexQueryContext;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.StringUtil;

/**
 *
 * Token.
 */
final class Token {

	/** Token kinds */
	static final int VALUE = 1;
	static final int IDENT = 2;
	static final int DOT = 3;
	static final int LBRACE = 4;
	static final int RBRACE = 5;
	static final int RETURN = 6;
	static final int LPARENTHESIS = 7;
	static final int RPARENTHESIS = 8;
	static final int LBRACKET = 9;
	static final int RBRACKET = 10;
	static final int ARRAY = 11;
	static final int COMMA = 12;
	static final int CONDITION = 13;
	static final int COLON = 14;
	static final int ISNULL = 15;
	static final int SEMICOLON = 16;
	static final int ASSIGN = 17;
	static final int AT = 18;
	static final int PLUS = 19;
	static final int MINUS = 20;
	static final int MULT = 21;
	static final int DIV = 22;
	static final int MOD = 23;
	static final int COMPARE = 24;
	static final int NOT = 25;
	static final int OR = 26;
	static final int AND = 27;
	static final int EOF = 28;

	ExpressionLexer lexer;
	/**
	 * Stays -1 until readToken assigns one of the kinds above.
	 */
	int kind = -1;
	Literal value = null;
	/**
	 * Meaningful for COMPARE and ASSIGN tokens, using the codes readToken assigns.
	 */
	int operator;
	String text;
	ComponentUtil position;

	Token(ExpressionLexer lexer) {
		this.lexer = lexer;
	}

	private String sourceText() {
		return lexer.substringOf(position);
	}

	final FlexQueryException error(String s) {
		return new FlexQueryException(
			StringUtil.format(s, sourceText()),
			position);
	}

	/**
	 * The token text fills %1% in s. When the query engine has a current context whose lookup
	 * returns non-empty text for the error code, that text is appended, and the code is passed on
	 * to the exception.
	 */
	final FlexQueryException errorAt(String s, int error) {
		s = StringUtil.format(s, sourceText());
		String text;
		FlexQueryContext ctx;
		if(StringUtil.isNotEmpty(text = (ctx = lexer.context
				.currentContext()) != null
						? ctx.lookup(error)
						: null))
		{
			s += text;
		}
		return new FlexQueryException(s, position, error);
	}

	final FlexQueryException incompatibleOperands(
			Expression a, Class c)
	{
		// Quotes the trimmed source of the operand and this operator token, and names the required
		// and found types through TypeUtil.typeName.
		return new FlexQueryException(
				StringUtil.format("Incompatible type of operand '%1%' in operator '%2%'\n"
			+"Required type: %3%\nFound type: %4%",
			new String[] {
				lexer.substringOf(a.span).trim(),
				sourceText(),
				TypeUtil.typeName(c),
				TypeUtil.typeName(a.getType())
			}),
			a.span);
	}

	final FlexQueryException unexpectedToken() {
		// value is non-null for VALUE tokens, so isStringType() can be called.
		return error(kind == Token.VALUE && value.isStringType()
			? "Unexpected string: %1%"
			: "Unexpected '%1%'");
	}

	final FlexQueryException expectedChar(char c) {
		return new FlexQueryException(
			StringUtil.format(
				"'%1%' expected",
				String.valueOf(c)),
			position);
	}

	final QueryEngine context() {
		return lexer.context;
	}

}
