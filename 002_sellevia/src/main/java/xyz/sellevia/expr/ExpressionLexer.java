/*
 * Turns expression text into a stream of Token objects on demand. next() hands out tokens one at a
 * time, and peek(n) reads further ahead into a buffer that next() drains first. readToken() does
 * the actual scanning, pulling characters through nextChar() and peekChar(). All of these share
 * one mutable position (the offset of the last consumed character, plus line and column), which
 * each token copies as its start and end. reset() must run before the first token so that source,
 * length and position are set.
 */
package xyz.sellevia.expr;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.StringUtil;

/**
 *
 * Splits expression source text into tokens.
 */
class ExpressionLexer {

	/** Expression source text. */
	String source;
	private int length;         // Length of the source text

	/** Current position within source text */
	private Namespace position;

	protected TemplateNode template;
	protected QueryEngine context;
	/**
	 * current is the token last returned by next() and previous the one before it; reset() sets
	 * both back to null.
	 */
	protected Token previous = null, current;
	/**
	 * Tokens already scanned by peek() but not yet returned by next(), in source order; index 0 is
	 * the next token to be handed out.
	 */
	private List lookahead = new ArrayList();

	/**
	 *
	 * Resets the lexer state for a new expression.
	 *
	 * @param	command		expression source text.
	 * @param	start		starting position.
	 */
	protected final void reset(String command, Namespace start) {
		source = command;
		length = command.length();
		// The lexer advances this new Namespace in place, so reading moves it and not the start
		// argument.
		position = new Namespace(start);
		previous = current = null;
		// Clearing the buffer keeps tokens peeked from an earlier expression from being returned
		// for the new one.
		lookahead.clear();
	}

	/**
	 *
	 * Parses the next token.
	 *
	 * @return			the next token.
	 *
	 * @throws	FlexQueryException
	 */
	protected final Token next() throws FlexQueryException {
		previous = current;
		// Buffered tokens must be served before scanning further, otherwise tokens already peeked
		// would come out after later ones.
		return current = lookahead.isEmpty()
			? readToken()
			: (Token) lookahead.remove(0);
	}

	/**
	 *
	 * Returns the token n positions ahead.
	 *
	 * @param		n
	 */
	protected final Token peek(int n) throws FlexQueryException {
		// With an empty buffer, peek(1) scans two tokens and returns the second; the next two
		// next() calls then return both from the buffer before any new scanning. peek(0) is the
		// token next() will return.
		while(lookahead.size() <= n) {
			lookahead.add(readToken());
		}
		return (Token) lookahead.get(n);
	}

	/**
	 *
	 * Reads the next token from the source text,
	 * skipping whitespace and comments.
	 *
	 * @return			token.
	 *
	 * @throws			FlexQueryException
	 */
	private Token readToken() throws FlexQueryException {
		char c;
		// Created before scanning so the end-of-input catch below can still fill it in as EOF.
		Token t = new Token(this);
		try {
			skip: while(true) {
				if(Character.isWhitespace(c = nextChar()))
					continue;
				// peekChar() only looks ahead, so a '/' not followed by '*' or '/' falls through
				// and becomes DIV.
				if(c == '/') {
					// Skip comments
					switch(peekChar()) {
					// C-style comment
					case '*':
						try {
							nextChar();
							c = nextChar();
							while(true) {
								if(c == '*') {
									if((c = nextChar()) == '/')
										continue skip;
									continue;
								}
								c = nextChar();
							}
						}
						catch(EndOfInputException ex) { throw unexpectedEnd(); }
					// One-line comment
					case '/':
						// Stops before the line break without consuming it, so nextChar()
						// counts the line when the whitespace skip reads it.
						while(true) {
							// The line comment is scanned by direct indexing instead of
							// nextChar(), moving column and offset by hand; end of input simply
							// ends the comment.
							int offset = position.offset + 1;
							if(offset >= length
								|| (c = source.charAt(offset)) == '\r'
								|| c == '\n'
									&& position.offset >= 0
									&& source.charAt(position.offset) != '\r')
							{
								break;
							}
							if(c != '\n')
								position.column += 1;
							position.offset = offset;
						}
						continue skip;
					default:
						break;
					}
				}
				// First character
				t.position = new ComponentUtil(
						(Namespace) position.clone());
				// position now points at the token's first character, which was copied as the
				// start of the token span.
				switch(c) {

				case '-':
					// "->" is lexed as DOT, the same kind as '.'.
					switch(peekChar()) {
					case '>':
						t.kind = Token.DOT;
						nextChar();
						break;
					case '=':
						t.kind = Token.ASSIGN;
						// Operator codes set in this switch: 1 ==, 2 !=, 3 <, 4 <=, 5 >, 6 >=, 7
						// +=, 8 -=. A plain '=' is ASSIGN with operator left at 0.
						t.operator = 8;    // -=
						nextChar();
						break;
					default:
						t.kind = Token.MINUS;
					}
					break;

				case '+':
					if(peekChar() == '=') {
						t.kind = Token.ASSIGN;
						t.operator = 7;    // +=
						nextChar();
					} else
						t.kind = Token.PLUS;
					break;

				case '=':
					if(peekChar() == '=') {
						t.kind = Token.COMPARE;
						t.operator = 1;    // ==
						nextChar();
					} else
						t.kind = Token.ASSIGN;
					break;

				case '<':
					if(peekChar() == '=') {
						t.operator = 4;    // <=
						nextChar();
					} else
						t.operator = 3;    // <
					t.kind = Token.COMPARE;
					break;
				case '>':
					if(peekChar() == '=') {
						t.operator = 6;    // >=
						nextChar();
					} else
						t.operator = 5;    // >
					t.kind = Token.COMPARE;
					break;
				case '!':
					if(peekChar() == '=') {
						t.kind = Token.COMPARE;
						t.operator = 2;    // !=
						nextChar();
					} else
						t.kind = Token.NOT;
					break;

				case '&':
					if(peekChar() == '&') {
						t.kind = Token.AND;
						nextChar();
					} else
						throw unexpected(c);
					break;

				case '|':
					if(peekChar() == '|') {
						t.kind = Token.OR;
						nextChar();
					} else
						throw unexpected(c);
					break;

				case '?':
					// "??" becomes ISNULL, and a lone '?' becomes CONDITION.
					if(peekChar() == '?') {
						t.kind = Token.ISNULL;
						nextChar();
					} else
						t.kind = Token.CONDITION;
					break;

				case '@':
					t.kind = Token.AT;
					break;
				case '.':
					t.kind = Token.DOT;
					break;
				case ':':
					t.kind = Token.COLON;
					break;
				case ',':
					t.kind = Token.COMMA;
					break;
				case ';':
					t.kind = Token.SEMICOLON;
					break;
				case '*':
					t.kind = Token.MULT;
					break;
				case '/':
					t.kind = Token.DIV;
					break;
				case '%':
					t.kind = Token.MOD;
					break;

				// Parenthesis
				case '(':
					t.kind = Token.LPARENTHESIS;
					break;
				case ')':
					t.kind = Token.RPARENTHESIS;
					break;
				case '{':
					t.kind = Token.LBRACE;
					break;
				case '}':
					t.kind = Token.RBRACE;
					break;
				case '[':
					// "[]" written without a gap becomes one ARRAY token, while "[ ]" gives
					// LBRACKET then RBRACKET.
					if(peekChar() == ']') {
						t.kind = Token.ARRAY;
						nextChar();
					} else
						t.kind = Token.LBRACKET;
					break;
				case ']':
					t.kind = Token.RBRACKET;
					break;

				// String literal
				case '"':
				case '\'':
					{
						// Only the quote that opened the literal closes it, so the other quote
						// character is plain text inside.
						final char quote = c;
						final StringBuffer text = new StringBuffer();
						boolean escape = false;
						Namespace escapeAt = null;
						try {
							// An escaped quote does not end the literal, because escape is still
							// true when the loop tests it.
							while(((c = nextChar())
										!= quote)
									|| escape)
							{
								if(escape) {
									escape = false;
									switch(c) {
									case '\'': break;
									case '"': break;
									case 'n': c = '\n'; break;
									case 'r': c = '\r'; break;
									case 'f': c = '\f'; break;
									case 'b': c = '\b'; break;
									case 't': c = '\t'; break;
									case '\\': break;
									case 'u':
										// sb collects the 'u' and the digits read so far, only to
										// quote them in the error message.
										StringBuffer sb;
										(sb = new StringBuffer())
												.append(c);
										int result = 0;
										for(int i = 4;
												--i >= 0;
												sb.append(c))
										{
											int n = Character.digit(
													c = nextChar(), 16);
											if(n < 0)
												throw invalidEscape(
														sb.toString(),
														escapeAt);
											result = (result << 4) | n;
										}
										c = (char) result;
										break;
									default:
										throw invalidEscape(String.valueOf(c),
												escapeAt);
									}
								} else if(c == '\\') {
									escape = true;
									// The backslash position marks the start of the range that
									// invalidEscape reports.
									escapeAt = (Namespace) position.clone();
									continue;
								}
								text.append(c);
							}
						}
						catch(EndOfInputException ex) {
							// Reported at the current position, which is the end of the input.
							throw new FlexQueryException(
									"Unfinished string constant",
									new ComponentUtil(position));
						}
						t.kind = Token.VALUE;
						t.value = new Literal(t.position,
								text.toString(), ValueTypes.STRING);
						// In lenient mode the literal also keeps the template and the full
						// expression text.
						if(isLenient()) {
							t.value.template = template;
							t.value.source = source;
						}
					}
					break;
				default:
					// Numbers must start with a digit, so ".5" lexes as DOT followed by 5.
					if(Character.isDigit(c)) {
						readNumber(t, c);
					} else {
						StringBuffer sb = new StringBuffer();
						if(!Character.isLetter(c) && c != '_') {
							throw unexpected(c);
						}
						String name;
						while(true) {
							sb.append(c);
							if(!Character.isLetterOrDigit(c = peekChar())
									&& c != '_')
							{
								break;
							}
							nextChar();
						}
						// Interning lets the keyword tests below compare with == against the
						// interned string literals.
						name = sb.toString().intern();
						if(name == "null") {
							t.kind = Token.VALUE;
							// The null literal gets TypeHolder.nullType, which TypeUtil treats
							// as the null type.
							t.value = new Literal(t.position,
									null, TypeHolder.nullType);
						} else if(name == "true") {
							t.kind = Token.VALUE;
							t.value = new Literal(t.position,
									Boolean.TRUE, ValueTypes.BOOLEAN);
						} else if(name == "false") {
							t.kind = Token.VALUE;
							t.value = new Literal(t.position,
									Boolean.FALSE, ValueTypes.BOOLEAN);
						} else if(name == "return") {
							t.kind = Token.RETURN;
						} else {
							t.kind = Token.IDENT;
							t.text = name;
						}
					}
				}
				// end is the token's last character, inclusive, which is what substringOf expects.
				t.position.end = (Namespace) position.clone();
				return t;
			}
		}
		catch(EndOfInputException ex) {
			// End of input outside a comment or string yields an EOF token at the last consumed
			// position; calling next() again yields another EOF.
			t.kind = Token.EOF;
			t.position = new ComponentUtil(
					(Namespace) position.clone());
		}
		return t;
	}

	/**
	 * Accepts digits with at most one '.', e.g. "12.5". A letter directly after the digits, as in
	 * "12px", is consumed and reported at that letter, and a second '.' is rejected.
	 */
	private void readNumber(Token t, char c)
			throws FlexQueryException, EndOfInputException
	{
		StringBuffer n = new StringBuffer();
		int digits = 0;
		while (true) {
			n.append(c);
			if(Character.isLetter(c = peekChar())) {
				// A non-number (probably an identifier)
				nextChar();
				throw unexpected(c);
			} if(c == '.') {
				if(digits > 0) {
					throw unexpected(c);
				}
				digits ++;
			} else if(!Character.isDigit(c))
					break;
			nextChar();
		}
		t.kind = Token.VALUE;
		try {
			// Integer is tried first, with Double as the fallback for a '.' or digits beyond int
			// range: "42" becomes INTEGER, while "12.5" and "3000000000" become NUMBER.
			Integer i = Integer.valueOf(n.toString());
			t.value = new Literal(t.position, i, ValueTypes.INTEGER);
			return;
		} catch(NumberFormatException ex) {
		}
		try {
			Double d = Double.valueOf(n.toString());
			t.value = new Literal(t.position, d, ValueTypes.NUMBER);
			return;
		} catch(NumberFormatException ex) {
		}
	}

	private FlexQueryException invalidEscape(String text, Namespace from) {
		// An empty escape text is shown as a space in the message.
		String error = StringUtil.format(
				"Invalid escape character: '\\%1%'",
				(StringUtil.isNotEmpty(text)
					? text : " ")
		);
		return new FlexQueryException(error,
				new ComponentUtil(from, position));
	}

	private FlexQueryException unexpected(char c) {
		String error = StringUtil.format(
				"Unexpected character '%1%'",
				String.valueOf(c));
		return new FlexQueryException(error,
				new ComponentUtil(position));
	}

	protected final FlexQueryException unexpectedEnd() {
		return new FlexQueryException(
				"Unexpected end of expression",
				new ComponentUtil(position));
	}

	private char nextChar() throws EndOfInputException {
		int offset;
		char c;
		// Past the end this throws instead of returning a marker value; readToken turns that into
		// EOF, and comment or string scanning turns it into an error.
		if((offset = (position.offset + 1)) >= length) {
			throw new EndOfInputException();
		}
		switch((c = source.charAt(offset))) {
		case '\r':
			position.line ++;
			// column is set to -1 so the first character of the next line gets column 0.
			position.column = -1;
			break;
		case '\n':
			// With \r\n as line separator the line is counted only once.
			if(position.offset >= 0
					&& source.charAt(position.offset) == '\r')
			{
				break;
			}
			position.line ++;
			position.column = -1;
			break;
		default:
			position.column ++;
		}
		position.offset = offset;
		return c;
	}

	/**
	 * Looks ahead without moving position. Past the end it returns a space, which ends an
	 * identifier and matches no second operator character.
	 */
	private char peekChar() {
		int offset;
		if((offset = (position.offset + 1)) < length) {
			return source.charAt(offset);
		} else
			return ' ';
	}

	final String substringOf(ComponentUtil a) {
		// end.offset is inclusive, hence the +1; a span from 1 to 3 yields the characters at
		// offsets 1, 2 and 3.
		return source.substring(a.start.offset, a.end.offset + 1);
	}

	/**
	 *
	 * Returns whether this parser is in lenient mode.
	 */
	boolean isLenient() {
		// context must be set before any string literal is lexed, since readToken calls this for
		// each one.
		return context.isLenient();
	}

}
