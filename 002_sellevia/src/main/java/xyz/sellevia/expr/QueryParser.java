/*
 * Turns FlexQuery text into Expression trees by recursive descent over the ExpressionLexer tokens,
 * with one method per precedence level: statements, return, assignment, conditional, the OR and
 * AND groups, comparison or brace block, additive, multiplicative, unary, postfix member and index
 * access, and primary terms. An identifier is looked up first as a property in the function
 * library, then in the variables map, whose ParamSpec indices follow insertion order. Return
 * statements are collected while parsing. Those inside flagged function arguments are checked at
 * the call, and applyResultType checks the rest. queryWithSlots and query are the entry points.
 */
package xyz.sellevia.expr;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.util.Namespace;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

class QueryParser extends ExpressionLexer {

  //////////////////////////////////////////////////////////////////////////////////////////////////////

  protected GOMElementType elementType;

  protected QueryParser(FlexQueryLibrary functionTable, Class[] paramTypes, Class returnType) {
    this.functionTable = functionTable;
    this.paramTypes = paramTypes;
    this.returnType = returnType;

    variables = new HashMap();
  }

  /**
   * A nested parser shares the source's context, function library, parameter types and variable
   * map. It gets its own lexer state and its own return-statement list; template and elementType
   * are left for the caller to set.
   */
  QueryParser(QueryParser source) {
    context = source.context;
    functionTable = source.functionTable;
    paramTypes = source.paramTypes;
    returnType = source.returnType;
    variables = source.variables;
  }

  /**
   * Top-level entry point: the named slots of the frame at firstIndex become the first variables,
   * and variableCount afterwards counts them plus every variable the text declares.
   */
  final Expression queryWithSlots(String statements, Class resultType, String errorMessage, Namespace namespace, VariableValue[] varSlots, int firstIndex, int paramNum)
  {
    try {
      VariableValue slot;
      ParamSpec paramSpec;
      Expression scratch;
      // Register the named variable slots of the current frame
      variables.clear();
      // Null or unnamed slots are skipped, so a variable's index is the number of named slots
      // registered before it, not its ordinal.
      for (int ord = 0; ord < paramNum; ord++) {

        if ((slot = varSlots[firstIndex + ord]) != null)
          if (slot.name != null) {
            paramSpec = new ParamSpec(slot, variables.size());
            variables.put(slot.name, paramSpec);
          }
      }

      reset(statements, namespace);
      returnStatements.clear();
      scratch = parseStatements();
      // Parsing stops at a closing brace or at end of input; anything left over, such as a stray
      // closing brace, is an error here.
      if (current.kind != Token.EOF)
        throw current.unexpectedToken();

      // Empty input parses to null and is returned without resolving.
      if (scratch != null) {
        scratch.resolve(context, elementType);
        scratch = applyResultType(scratch, resultType, errorMessage);
        scratch.source = statements;
        scratch.variableCount = variables.size();
      }
      return scratch;
    } catch (Throwable ex) {
      // Every throwable, checked or not, leaves unchanged; rethrow only lets the compiler accept
      // that.
      throw rethrow(ex);
    }
  }

  /**
   * Unlike queryWithSlots, this neither clears the variables map nor sets variableCount. The parsed
   * statements see the variables already in the map.
   */
  final Expression query(String statements, Class resultType, String errorMessage, Namespace namespace) {
    try {
      // The enclosing parse keeps its return statements in another parser's list, so clearing here
      // affects only this parser.
      reset(statements, namespace);
      returnStatements.clear();
      Expression scratch = parseStatements();
      if (current.kind != Token.EOF)
        throw current.unexpectedToken();

      if (scratch != null) {
        scratch.resolve(context, elementType);
        scratch = applyResultType(scratch, resultType, errorMessage);
        scratch.source = statements;
      }
      return scratch;
    } catch (Throwable ex) {
      throw rethrow(ex);
    }
  }

  /**
   * Settles the final type of the query. actual starts as the declared type and becomes Object
   * when a return yields a type the declared type can't hold, for example a String return in a
   * query declared Integer; a null-type return never does this. When a wanted type is given, each
   * return is checked against it, and a mismatch of the whole expression throws unless lenient.
   * ValueTypes.OBJECT as the wanted type counts as none.
   */
  private Expression applyResultType(Expression scratch, Class resultType, String errorMessage)
  throws FlexQueryException
  {
    // Check the types returned by the return statements

    ReturnExpr returnStatement;
    Class declared = scratch.getType(), actual = declared;
    if (resultType == ValueTypes.OBJECT)
      resultType = null;

    if (resultType != null) {
      // Validate return types
      String message = ((errorMessage == null)
                        ? "Wrong query type!\nExpected returned type: %1%\nFound returned type: %2%"
                        : errorMessage);
      for (Iterator iter = returnStatements.iterator(); iter.hasNext(); ) {
        returnStatement = (ReturnExpr)iter.next();
        Class subtype = returnStatement.checkReturnType(resultType, message, context);
        // nullType is excluded, so a return of that class never forces widening.
        if (!declared.isAssignableFrom(subtype) && subtype != TypeHolder.nullType)
          actual = ValueTypes.OBJECT;
      }

      // A null-typed result conflicts only with a basic wanted type; any other declared type must
      // be assignable to the wanted type.
      if (TypeUtil.isNullType(declared)
          ? TypeUtil.isBasicType(resultType)
          : !resultType.isAssignableFrom(declared))
      {
        // In lenient mode a mismatch is not reported here.
        if (!isLenient()) {
          // The message template takes the wanted type as %1% and the declared type as %2%.
          message = StringUtil.fill(message,
                                    TypeUtil.shortTypeName(resultType),
                                    TypeUtil.shortTypeName(declared));
          throw new FlexQueryException(message);
        }
      }

    } else
      for (Iterator iter = returnStatements.iterator(); iter.hasNext(); ) {
        returnStatement = (ReturnExpr)iter.next();
        Class subtype = returnStatement.getType();
        if (!declared.isAssignableFrom(subtype) && subtype != TypeHolder.nullType)
          actual = ValueTypes.OBJECT;
      }
    // Cleared so the collected returns don't carry over into the next parse by this parser.
    returnStatements.clear();

    // When widened, the whole query becomes a block typed with actual. A lone return is unwrapped
    // first and then wrapped in a new block together with any lone expression.
    if (declared != actual) {
      // Widen the return type
      BlockExpr block;
      if (scratch instanceof BlockExpr) {
        block = (BlockExpr)scratch;
        block.simplify(true);
      } else {
        if (scratch instanceof ReturnExpr)
          scratch = ((ReturnExpr)scratch).getValue();
        block = new BlockExpr(scratch);
      }
      block.setType(actual);
      scratch = block;
    } else if (scratch instanceof BlockExpr)
      scratch = ((BlockExpr)scratch).simplify(true);
    else if (scratch instanceof ReturnExpr)
      scratch = ((ReturnExpr)scratch).getValue();
    return scratch;
  }

  /**
   * A new variable gets the map size before insertion as its index, so indices follow declaration
   * order.
   */
  private ParamSpec declareVariable(String name) {
    ParamSpec paramSpec = new ParamSpec(name, variables.size());
    variables.put(name, paramSpec);
    return paramSpec;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////

  private Expression parseStatements()
  throws FlexQueryException
  {
    // Collects statements up to a closing brace or end of input, which stays as the current token,
    // and skips extra semicolons. No statements give null, one is returned itself, and more become
    // a BlockExpr.
    List        scratches = new ArrayList();
    Expression  scratch;

    for (;;) {
      switch (next().kind) {
        case Token.RBRACE:           // end of block
          // A closing brace with no statement before it, as in an empty block, is an error.
          if (scratches.isEmpty())
            throw current.unexpectedToken();
          break;
        case Token.SEMICOLON:          // statement separator
          continue;
        case Token.EOF:          // end of input
          break;
        default:
          scratches.add(parseStatement());

          switch (current.kind) {
            case Token.RBRACE:
            case Token.EOF:
              break;
            case Token.SEMICOLON:
              continue;
            default:
              // Two statements without a separating semicolon are reported at the end of the first
              // one.
              throw previous.expectedChar(';');
          }
      }
      break;
    }

    switch (scratches.size()) {
      case 0:
        scratch = null;
        break;
      case 1:
        scratch = (Expression)scratches.get(0);
        break;
      default:
        scratch = new BlockExpr(scratches);
    }

    return scratch;
  }

  private Expression parseBlock()
  throws FlexQueryException
  {
    // Called with current on the opening brace, which parseStatements skips through its first
    // next().
    Token start = current;
    Expression scratch = parseStatements();

    // parseStatements throws on an empty block, so scratch is not null past this check; end of
    // input here means the brace was never closed.
    if (current.kind == Token.EOF)
      throw unexpectedEnd();
    // The span is widened to cover both braces, then the closing brace is consumed.
    scratch.span.start = start.position.start;
    scratch.span.end = current.position.end;
    next();

    return scratch;
  }

  private Expression parseStatement()
  throws FlexQueryException {

    Expression scratch, exec;
    Token start;

    // A return takes a block or a full assignment. Each ReturnExpr is recorded so that its type
    // can be checked later.
    if (current.kind == Token.RETURN) {      // return statement

      start = current;
      next();
      if (current.kind == Token.LBRACE)
        exec = parseBlock();
      else
        exec = parseAssignment();
      scratch = new ReturnExpr(start, exec);
      returnStatements.add((ReturnExpr)scratch);

    } else
      scratch = parseAssignment();

    return scratch;
  }

  private Expression parseAssignment()
  throws FlexQueryException {

    Expression scratch = parseConditional();

    // The right side is parsed by a recursive call, so in a = b = c the binding b = c becomes the
    // value bound to a. Only variable and property nodes may stand on the left; anything else
    // throws at the assignment token.
    if (current.kind == Token.ASSIGN) {

      Token start = current;
      if (scratch instanceof AssignNode) {

        next();
        Expression source = parseAssignment();
        ((AssignNode)scratch).bindAssignment(source, start, variables);

      } else {
        if (!(scratch instanceof PropertyNode))
          throw current.unexpectedToken();

        next();
        Expression source = parseAssignment();
        ((PropertyNode)scratch).bindAssignment(source, start);
      }
    }

    return scratch;
  }

  /**
   * A branch after the CONDITION token is a block or a whole statement, so it may itself be a
   * return. Without a COLON the result is a ConditionalOperation with the positive branch only; a
   * COLON adds the alternative and gives a ConditionalQuery.
   */
  private Expression parseConditional()
  throws FlexQueryException
  {
    Expression scratch = parseOr();

    switch (current.kind) {

      case Token.CONDITION: {      // Conditional operation

        Expression predicate = scratch;
        Token start = current;

        next();
        Expression positive;
        if (current.kind == Token.LBRACE)
          positive = parseBlock();
        else
          positive = parseStatement();

        // Only these tokens may end a one-branch conditional.
        switch (current.kind) {
          case Token.RBRACE:
          case Token.RPARENTHESIS:
          case Token.SEMICOLON:
          case Token.EOF:
            return new ConditionalOperation(start, predicate, positive);

          case Token.COLON: {
            next();
            Expression alternative;
            if (current.kind == Token.LBRACE)
              alternative = parseBlock();
            else
              alternative = parseStatement();
            return new ConditionalQuery(start, predicate, positive, alternative);
          }

          default:
            throw current.unexpectedToken();
        }
      }

      // After an ISNULL token, the right operand, a block or a statement, is joined to the left
      // one by CommonTypeExpr.create.
      case Token.ISNULL: {      // Common type expression

        Expression primary = scratch;
        next();
        scratch = CommonTypeExpr.create(primary, current.kind == Token.LBRACE ? parseBlock() : parseStatement());
        break;
      }

      default:
        break;
    }

    return scratch;
  }

  /**
   * Chains such as a || b || c become one group of three operands, not nested pairs. Operand types
   * are checked only outside lenient mode.
   */
  private Expression parseOr()
  throws FlexQueryException
  {
    Expression scratch = parseAnd();

    if (current.kind == Token.OR) {
      Token start = current;
      // Outside lenient mode each operand must be boolean, and errors point at the operator before
      // the operand.
      if (!scratch.isBooleanType())
        if (!isLenient())
          throw start.incompatibleOperands(scratch, ValueTypes.BOOLEAN);
      List operands = new ArrayList();
      operands.add(scratch);
      for (;;) {
        next();
        Expression primary = parseAnd();
        if (!primary.isBooleanType())
          if (!isLenient())
            throw start.incompatibleOperands(primary, ValueTypes.BOOLEAN);
        operands.add(primary);
        if (current.kind != Token.OR)
          break;
        // Keeps the latest operator token for errors about the next operand.
        start = current;
      }
      scratch = LogicalGroup.newAny(operands);
    }

    return scratch;
  }

  private Expression parseAnd()
  throws FlexQueryException
  {
    Expression scratch = parseCoalesce();

    if (current.kind == Token.AND) {

      Token start = current;
      // The same boolean rule as in parseOr applies to each operand of an AND group.
      if (!scratch.isBooleanType())
        if (!isLenient())
          throw start.incompatibleOperands(scratch, ValueTypes.BOOLEAN);
      List operands = new ArrayList();
      operands.add(scratch);
      for (;;) {
        next();
        Expression primary = parseCoalesce();
        if (!primary.isBooleanType())
          if (!isLenient())
            throw start.incompatibleOperands(primary, ValueTypes.BOOLEAN);
        operands.add(primary);
        if (current.kind != Token.AND)
          break;
        start = current;
      }
      scratch = LogicalGroup.newAll(operands);
    }

    return scratch;
  }

  /**
   * Parses either a brace block or an additive term compared with at most one more additive term.
   * A second comparison operator is left unconsumed for the caller.
   */
  private Expression parseCoalesce()
  throws FlexQueryException
  {
    Expression scratch;

    if (current.kind == Token.LBRACE)
      scratch = parseBlock();

    else {
      scratch = parseAdditive();

      if (current.kind == Token.COMPARE) {
        Token start = current;
        next();
        scratch = Expression.createComparison(start, scratch, parseAdditive());
      }
    }

    return scratch;
  }

  private Expression parseAdditive()
  throws FlexQueryException
  {
    return parseAdditiveRest(parseMultiplicative());
  }

  /**
   * After a minus, the recursive call folds the rest onto the subtraction, so a - b + c becomes (a
   * - b) + c; the outer loop then finds no operator and returns.
   */
  private Expression parseAdditiveRest(Expression scratch)
  throws FlexQueryException {
    for (;;) {
      Token start = current;

      switch (current.kind) {
        case Token.PLUS:
          next();
          Expression operator = parseMultiplicative();
          // Plus adds only when the left side is numeric and the right side is not a string; every
          // other mix concatenates.
          if (scratch.isNumericType() && !operator.isStringType())
            scratch = Expression.createAddition(start, scratch, operator);
          else
            scratch = Expression.createConcatenation(start, scratch, operator);
          break;

        case Token.MINUS:
          next();
          scratch = parseAdditiveRest(Expression.createSubtraction(start, scratch, parseMultiplicative()));
          break;

        default:
          return scratch;
      }
    }
  }

  private Expression parseMultiplicative()
  throws FlexQueryException
  {
    return parseMultiplicativeRest(parseUnary());
  }

  /**
   * Each recursive call receives the product built so far, so a * b / c becomes (a * b) / c.
   */
  private Expression parseMultiplicativeRest(Expression scratch)
  throws FlexQueryException {
    Token start = current;

    switch (current.kind) {
      case Token.MULT:
        next();
        return parseMultiplicativeRest(Expression.createMultiplication(start, scratch, parseUnary()));

      case Token.DIV:
        next();
        return parseMultiplicativeRest(Expression.createDivision(start, scratch, parseUnary()));

      case Token.MOD:
        next();
        return parseMultiplicativeRest(Expression.createModulo(start, scratch, parseUnary()));

      default:
        return scratch;
    }
  }

  /**
   * A prefix operator's operand is a postfix expression. A second prefix operator directly after
   * the first is therefore rejected by parsePrimary, and nesting one needs parentheses.
   */
  private Expression parseUnary()
  throws FlexQueryException
  {
    Expression scratch;
    Token start = current;

    switch (start.kind) {
      // Unary plus builds no node. It only checks the operand type outside lenient mode and moves
      // the span start back to the operator.
      case Token.PLUS:
        next();
        scratch = parsePostfix();
        if (!scratch.isNumericType())
          if (!isLenient())
            throw start.incompatibleOperands(scratch, ValueTypes.NUMBER);
        scratch.span.start = start.position.start;
        break;

      case Token.MINUS:
        next();
        scratch = Expression.createNegation(start, parsePostfix());
        break;

      case Token.NOT:
        next();
        scratch = BoolNotExpr.create(start, parsePostfix());
        break;

      default:
        scratch = parsePostfix();
    }

    return scratch;
  }

  private Expression parsePostfix()
  throws FlexQueryException
  {
    return parseSuffixes(parsePrimary());
  }

  /**
   * Applies member access, method calls and indexing from left to right, recursing on the growing
   * expression, as in a.b(c)[d].
   */
  private Expression parseSuffixes(Expression scratch)
  throws FlexQueryException
  {
    Token start = current;

    switch (current.kind) {
      case Token.DOT:         // member access or method call
        Token member = next();
        if (member.kind != Token.IDENT)
          throw start.unexpectedToken();
        member = current;
        switch (next().kind) {
          // A method call passes the owner expression as its first argument.
          case Token.LPARENTHESIS:
            scratch = parseFunctionCall(member, scratch);
            break;
          default:
            scratch = parseMemberAccess(member, scratch);
        }
        return parseSuffixes(scratch);

      case Token.LBRACKET:         // indexing

        Expression index;
        Token rightSquare;

        next();
        // An index is a block or an assignment; an index that is empty or starts with a closing or
        // separator token is rejected.
        switch (current.kind) {

          case Token.LBRACE:       index = parseBlock(); break;

          case Token.RBRACE:
          case Token.RPARENTHESIS:
          case Token.RBRACKET:
          case Token.CONDITION:
          case Token.COLON:
          case Token.SEMICOLON:
          case Token.ASSIGN:      throw current.unexpectedToken();

          case Token.EOF:      throw unexpectedEnd();

          default:      index = parseAssignment();
        }
        if (current.kind != Token.RBRACKET)
          throw current.expectedChar(']');
        rightSquare = current;

        scratch = new ArrayIndexExpr(scratch, index, start, rightSquare);
        next();
        return parseSuffixes(scratch);

      default:
        return scratch;
    }
  }

  private Expression parsePrimary()
  throws FlexQueryException
  {
    Expression scratch;
    Token start;

    switch (current.kind) {
      case Token.VALUE:         // constant
        // A constant token already carries its Expression.
        scratch = current.value;
        next();
        break;

      case Token.IDENT:         // identifier

        start = current;
        switch (next().kind) {
          case Token.LPARENTHESIS:
            scratch = parseFunctionCall(start, null);
            break;

          case Token.ARRAY:
            // An identifier followed by ARRAY must continue with '(' and builds an ArrayNode of
            // the resolved type.
            if (next().kind != Token.LPARENTHESIS)
              throw current.expectedChar('(');
            scratch = parseNewExpression(start);
            break;

          default:
            scratch = parseIdentifier(start);
        }
        break;

      case Token.LPARENTHESIS: {       // parenthesized expression or type cast

        // Holds the position of the opening parenthesis, used as the span start of a cast or a
        // parenthesized expression.
        Namespace namespace = current.position.start;
        if (next().kind == Token.IDENT) {
          start = current;
          int followKind = -1, arrayType = 0;
          // Looks ahead without consuming. (T) or (T[]) followed by a token that can start an
          // operand is read as a cast; otherwise followKind stays -1 and the text is parsed as a
          // parenthesized expression. For (String) x, peek(0) is the closing parenthesis and
          // peek(1) is x.
          switch (peek(0).kind) {
            case Token.RPARENTHESIS:
              followKind = peek(1).kind;
              break;
            case Token.ARRAY:
              if (peek(1).kind == Token.RPARENTHESIS) {
                followKind = peek(2).kind;
                arrayType = 1;
              }
              break;
            default:
              break;
          }

          switch (followKind) {
            case Token.VALUE:
            case Token.IDENT:
            case Token.LPARENTHESIS:
            case Token.AT:
            case Token.PLUS:
            case Token.MINUS:
            case Token.NOT: {
              // Moves past the type name, resolves the type, skips the array marker when present,
              // and then skips the closing parenthesis.
              next();
              Class targetType = functionTable.resolveType(start, paramTypes);
              if (arrayType != 0) {
                targetType = Array.newInstance(targetType, 0).getClass();
                next();
              }
              next();

              // The cast applies to a unary expression, so (T) -x casts the negation; the span
              // runs from the opening parenthesis to the end of the operand.
              scratch = new CastExpr(parseUnary(), targetType);
              scratch.span.start = namespace;
              scratch.span.end = previous.position.end;
              return scratch;
            }
            default:
              break;
          }
        }

        scratch = parseAssignment();
        if (current.kind != Token.RPARENTHESIS)
          throw current.expectedChar(')');
        // The span is widened to include both parentheses.
        scratch.span.start = namespace;
        scratch.span.end = current.position.end;
        next();
        break;
      }

      case Token.AT:
        scratch = parseVariableReference();
        break;

      case Token.EOF:

        throw unexpectedEnd();

      default:
        throw current.unexpectedToken();
    }

    return scratch;
  }

  /**
   * Parses the arguments, with the owner first for method calls, and looks the function up.
   * Outside lenient mode, each argument whose parameter flags have the bit of value 8 set is
   * checked and unwrapped as a subquery. When no function is found, the node gets a null query and
   * null parameters.
   */
  private Expression parseFunctionCall(Token name, Expression owner)
  throws FlexQueryException
  {
    Expression  scratch;
    Expression[] args = parseArguments(owner);

    ComponentUtil  span = new ComponentUtil(name.position.start, current.position.end);
    next();

    FunctionSignature qry = null;
    ArgDef[] params = null;
    if ((qry = functionTable.findFunction(name, args, paramTypes, isLenient())) != null) {

      params = qry.getParams();

      // Check and unwrap the subquery arguments of flagged parameters
      if (qry.hasOptional && !isLenient())
        for (int argPos = 0; argPos < params.length; argPos++) {

          ArgDef param = params[argPos];
          if ((param.flags & 8) != 0) {

            Class expected = param.type;
            scratch = args[argPos];

            // Check the return statements inside the argument
            Iterator iter = returnStatements.iterator();
            while (iter.hasNext()) {
              ReturnExpr returnStatement = (ReturnExpr)iter.next();
              // A return inside the argument's span belongs to the subquery. It is checked against
              // the parameter type and removed, so applyResultType won't check it against the
              // query's result type.
              if (scratch.span.contains(returnStatement.span)) {
                returnStatement.checkReturnType(
                  expected,
                  "Wrong subquery type!\nExpected returned type: %1%\nFound returned type: %2%",
                  context);
                iter.remove();
              }
            }

            // Validate the argument type
            Class subType = scratch.getType();
            // A null-typed argument conflicts only with a basic parameter type; any other type
            // must be assignable to it.
            if (TypeUtil.isNullType(subType)
                ? TypeUtil.isBasicType(expected)
                : !expected.isAssignableFrom(subType))
            {
              String error = StringUtil.format(
                "Wrong subquery type at parameter '%1%' of function call '%2%'!\nExpected parameter type: %3%\nFound subquery type: %4%",
                new String[] {
                  param.name,
                  qry.getName(),
                  TypeUtil.shortTypeName(expected),
                  TypeUtil.shortTypeName(subType) });
              throw new FlexQueryException(error, name.position);
            }

            // Unwrap the parameter
            if (scratch instanceof BlockExpr)
              scratch = ((BlockExpr)scratch).simplify(true);
            else if (scratch instanceof ReturnExpr)
              scratch = ((ReturnExpr)scratch).getValue();
            scratch.template = template;
            args[argPos] = scratch;
          }
        }
    }

    scratch = new FunctionCallQuery(span, name,
                                    qry == null ? null : qry.createQuery(name.text, args, name.position, template),
                                    args, params);
    scratch.template = template;
    return scratch;
  }

  /**
   * The type is resolved before the arguments are parsed. The span ends at the closing
   * parenthesis, which is then consumed.
   */
  private Expression parseNewExpression(Token name)
  throws FlexQueryException
  {
    Expression scratch;
    Expression[] args;

    Class type = functionTable.resolveType(name, paramTypes);
    args = parseArguments(null);

    ComponentUtil  span = new ComponentUtil(name.position.start, current.position.end);
    next();

    scratch = new ArrayNode(span, name, type, args);

    return scratch;
  }

  /**
   * Called with current on the opening parenthesis; it returns with current on the closing one,
   * which the caller consumes. An empty list is allowed, but a leading, doubled or trailing comma
   * is rejected, because the inner loop throws when an argument would start with a comma or a
   * closing parenthesis.
   */
  private Expression[] parseArguments(Expression owner)
  throws FlexQueryException
  {
    List        args = new ArrayList();
    Expression scratch;

    if (owner != null) {
      owner.template = template;
      args.add(owner);
    }

    int paramCount = 0;
    next();
    while (current.kind != Token.RPARENTHESIS) {
      switch (current.kind) {
        case Token.RBRACE:
        case Token.RBRACKET:
        case Token.CONDITION:
        case Token.COLON:
        case Token.SEMICOLON:
        case Token.ASSIGN:
          throw current.unexpectedToken();

        case Token.COMMA:
          break;

        case Token.EOF:
          throw unexpectedEnd();

        default:
          // Reached only when the inner loop stopped on a non-comma token, which means two
          // arguments stand without a comma between them.
          if (paramCount > 0)
            throw previous.expectedChar(',');
          break;
      }

      for (;;) {

        switch (current.kind) {

          case Token.LBRACE:
            scratch = parseBlock();
            break;

          case Token.RPARENTHESIS:
          case Token.COMMA:
            throw current.unexpectedToken();

          default:
            scratch = parseAssignment();
            break;
        }

        scratch.template = template;
        args.add(scratch);
        paramCount++;
        if (current.kind != Token.COMMA)
          break;
        next();
      }
    }

    return (Expression[])args.toArray(new Expression[args.size()]);
  }

  /**
   * A library property takes priority over a variable of the same name. Otherwise a known variable
   * gives a ParamQuery, or an AssignNode when an assignment token follows. Before an assignment
   * token, an unknown name declares a new variable, except for operator codes 7 and 8, which need
   * an existing name unless lenient. An unknown name without an assignment is an error unless
   * lenient, where it becomes a PropertyQuery with no property.
   */
  private Expression parseIdentifier(Token name)
  throws FlexQueryException
  {
    Expression scratch;
    PropertyInfo property;

    if ((property = functionTable.findProperty(name, returnType, paramTypes)) != null) {
      if (current.kind == Token.ASSIGN)
        scratch = new PropertyNode(null, name, property);
      else
        scratch = new PropertyQuery(null, name, property);
      scratch.template = template;

    } else {

      String identifier = name.text;
      ParamSpec paramSpec = (ParamSpec)variables.get(identifier);
      if (current.kind == Token.ASSIGN)
        if (paramSpec != null)
          scratch = new AssignNode(name, paramSpec);
        else
          switch (current.operator) {
            case 7:
            case 8:
              if (isLenient()) {
                scratch = new PropertyNode(null, name, null);
                scratch.template = template;
              } else
                throw name.errorAt("Unknown variable/property '%1%'", 3);
              break;
            default:
              scratch = new AssignNode(name, declareVariable(identifier));
          }
      else if (paramSpec != null)
        scratch = new ParamQuery(name, paramSpec);
      else if (!isLenient())
        throw name.errorAt("Unknown variable/property '%1%'", 3);
      else {
        scratch = new PropertyQuery(null, name, null);
        scratch.template = template;
      }
    }

    return scratch;
  }

  private Expression parseMemberAccess(Token name, Expression owner)
  throws FlexQueryException
  {
    Expression scratch;
    PropertyInfo property;

    // In lenient mode an unknown member yields a node with a null property instead of an error.
    if ((property = functionTable.findProperty(name, owner.getType(), paramTypes)) == null)
      if (!isLenient())
        throw name.errorAt(StringUtil.fill("Cannot find a declared property '%1%' compatible with the property owner type:\n%2%",
                                            name.text,
                                            MathUtil.describe(owner.getType(), true)),
                           2);
    // An assignment token after the member gives a PropertyNode for parseAssignment to bind;
    // otherwise the result is a PropertyQuery.
    if (current.kind == Token.ASSIGN)
      scratch = new PropertyNode(owner, name, property);
    else
      scratch = new PropertyQuery(owner, name, property);
    scratch.template = template;

    return scratch;
  }

  private Expression parseVariableReference()
  throws FlexQueryException
  {
    // Variable declaration, optionally with a type in parentheses before the name

    ParamSpec paramSpec;
    Class     anyType = null;

    if (next().kind == Token.LPARENTHESIS) {

      if (next().kind != Token.IDENT)
          throw current.error("Type name expected");

      anyType = functionTable.resolveType(current, paramTypes);

      // An array marker after the type name turns the type into its array class, for example
      // String into String[].
      if (next().kind == Token.ARRAY) {
        anyType = Array.newInstance(anyType, 0).getClass();
        next();
      }

      if (current.kind != Token.RPARENTHESIS)
        throw current.expectedChar(')');
      next();
    }

    switch (current.kind) {

      case Token.IDENT:

        // A name already known reuses its ParamSpec and index, so declaring it again adds no slot.
        // anyType stays null when no type was given.
        if ((paramSpec = (ParamSpec)variables.get(current.text)) == null)
          paramSpec = declareVariable(current.text);
        VarDeclNode decl = new VarDeclNode(current, paramSpec, anyType);
        next();

        return decl;

      case Token.EOF:
        throw unexpectedEnd();

      default:
        throw current.error("Variable name expected");
    }
  }

  // Throws a checked exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is unchecked and erased, so the throwable is rethrown unchanged; the method never
    // returns normally, and callers write throw rethrow(ex) to satisfy the compiler.
    throw (T)thrown;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////

  private FlexQueryLibrary functionTable;
  /**
   * Holds the return statements seen during the current parse, in source order; parseFunctionCall
   * removes some and applyResultType empties it.
   */
  private List       returnStatements = new ArrayList();

  private Class[]       paramTypes;
  private Class         returnType;
  /**
   * Maps each variable name to its ParamSpec; nested parsers made by the copy constructor share
   * the same map.
   */
  private HashMap       variables;
}
