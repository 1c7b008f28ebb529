/*
 * Represents a function call whose work is done by an optional target query. The constructor takes
 * the result type from the target. resolve resolves the arguments and then the target, and may
 * fold the call into a literal or replace it. evaluate runs the target and checks its result
 * against the result type. At each stage, errors are rewrapped as FlexQueryException naming the
 * function, and the parameter when it can be found, at the token position. prepare registers the
 * call with a traversal and then passes the traversal to the arguments and the target.
 */
package xyz.sellevia.expr;

import lombok.SneakyThrows;
import xyz.sellevia.api.flexquery.ArgDef;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.generator.GOMElementType;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Composite FlexQuery which, when evaluated, performs a function call.
 * The call target may be <code>null</code>.
 */
public final class FunctionCallQuery extends Expression
{
  private String       functionName;
  private ComponentUtil location;
  private FlexQuery    target;
  private Class        resultType;
  /**
   * Set only for non-basic result types that are not FlexQuery types. Basic and FlexQuery result
   * types skip the instance check in evaluate.
   */
  private boolean      checkType = false;
  /**
   * True for every non-basic result type. For a basic type, a null result is replaced by
   * TypeUtil.defaultValue instead.
   */
  private boolean      nullable = false;
  private FlexQuery[]  args;
  private ArgDef[]     paramDefs;

  FunctionCallQuery(ComponentUtil span, Token token, FlexQuery target,
    FlexQuery[] args, ArgDef[] paramDefs)
  {
    super(span);
    this.functionName = token.text;
    this.location = token.position;
    this.target = target;
    this.resultType = target != null ? target.getType() : ValueTypes.OBJECT;
    this.args = args;
    this.paramDefs = paramDefs;
    this.source = token.lexer.source;
    if (!TypeUtil.isBasicType(resultType))
    {
      this.checkType = !ValueTypes.FLEX_QUERY.isAssignableFrom(resultType);
      this.nullable = true;
    }
  }

  public final FlexQuery getTarget()
  {
    return target;
  }


  //****************** implementation of FlexQuery ******************

  @Override
  public final Class getType()
  {
    return resultType;
  }

  @Override
  public final FlexQuery resolve(QueryState cntx, GOMElementType ctype)
  throws FlexQueryException
  {
    for (int index = 0; index < args.length; index++)
    {
      FlexQuery arg = args[index];
      // Arguments past the end of paramDefs, or all arguments when paramDefs is null, are resolved
      // with the context type and reported without a parameter name.
      if (paramDefs != null && index < paramDefs.length)
      {
        ArgDef paramDef = paramDefs[index];
        try
        {
          // flag 8 of the parameter: resolve without the context type
          args[index] = arg.resolve(cntx,
            (paramDef.flags & 8) == 0 ? ctype : null);
        }
        catch (FlexQueryException e)
        {
          throw new FlexQueryException(e, StringUtil.format(
            "at parameter '%1%' of function call '%2%'",
            paramDef.name, functionName), location);
        }
      }
      else
      {
        try
        {
          args[index] = arg.resolve(cntx, ctype);
        }
        catch (FlexQueryException e)
        {
          throw new FlexQueryException(e, StringUtil.format(
            "at function call '%1%'", functionName), location);
        }
      }
    }

    if (target != null)
    {
      try
      {
        target = target.resolve(cntx, ctype);
        // A constant target is evaluated at once and folded into a literal, except
        // in lenient mode.
        if (target.isConstant(cntx) && !cntx.isLenient())
          return new Literal(span, target.evaluate(cntx), resultType);
      }
      catch (FlexQueryException e)
      {
        ArgDef paramDef = null;
        if (paramDefs != null)
        {
          // Searches the arguments, last first, for the one identical to the object from
          // getQuery(). A match within paramDefs names that parameter in the message.
          for (int i = args.length; --i >= 0;)
          {
            if (args[i] == e.getQuery())
            {
              if (i < paramDefs.length)
                paramDef = paramDefs[i];
              break;
            }
          }
        }
        // With no matching argument, or with a match beyond the end of paramDefs, the message
        // names only the function.
        throw new FlexQueryException(e, paramDef != null ?
          StringUtil.format("at parameter '%1%' of function call '%2%'", 
            paramDef.name, functionName) :
          StringUtil.format("at function call '%1%'", functionName), location);
      }
      catch (Throwable ex)
      {
        // Any other failure, such as a runtime exception from the target, is wrapped with the
        // throwable passed twice. The FlexQueryException thrown by the catch above is not caught
        // here.
        throw new FlexQueryException(ex, ex, StringUtil.format(
          "at function call '%1%'", functionName), location);
      }
      // A resolved target that is an Expression replaces this call node in the tree. Otherwise
      // this node stays and keeps the resolved arguments and target.
      return target instanceof Expression ? target : this;
    }

    return target instanceof Expression ? target : this;
  }

  @Override
  @SneakyThrows
  public final Object evaluate(QueryState cntx)
  {
    Object result;
    try
    {
      // Without a target the result starts as null and goes through the same null handling below.
      result = target != null ? target.evaluate(cntx) : null;
    }
    catch (ReturnException ex)
    {
      // ReturnException passes through unwrapped, so callers can still catch it by its own type.
      throw ex;
    }
    catch (SelleViaException ex)
    {
      throw new FlexQueryException(ex, StringUtil.format(
        "When executing function call '%1%'", functionName), location);
    }
    catch (Throwable ex)
    {
      throw new FlexQueryException(ex, ex, StringUtil.format(
        "When executing function call '%1%'", functionName), location);
    }

    if (result == null)
    {
      // For a basic result type, a null is replaced by that type's default value. The call is
      // reported as failing only when no default exists.
      if (!nullable && (result = TypeUtil.defaultValue(resultType)) == null)
        throw new FlexQueryException(StringUtil.format(
          "Null result of function call '%1%'!\n" +
          "Null is not allowed for '%2%' result type.",
          functionName, TypeUtil.typeName(resultType)), location);
    }
    else if (checkType && !resultType.isInstance(result))
    {
      throw new FlexQueryException(StringUtil.format(
        "Wrong result type of function call '%1%'!\n" +
        "Expected result type: %2%\nReturned result type: %3%",
        functionName, TypeUtil.typeName(resultType),
        MathUtil.className(result.getClass(), true)), location);
    }

    return result;
  }

  @Override
  public final void prepare(TemplateTraversal walker)
  {
    // Only traversals of kind 4 record calls, indexed by function name, with 0 when a target
    // exists and -1 when it does not. Arguments are prepared before the target.
    if (walker.kind == 4)
      walker.addQueryIndexed(this, functionName, target != null ? 0 : -1);

    if (args != null)
      for (FlexQuery q : args)
        q.prepare(walker);

    if (target != null)
      target.prepare(walker);
  }
}
