/*
 * Reads a property through its PropertyHandler, from the value of the owner expression or, when
 * there is no owner, from the state's current result. The value is then checked against the
 * property's declared type. Errors from the handler are rewrapped with the property name and token
 * position. prepare registers the query with a traversal before passing it on.
 */
package xyz.sellevia.expr;

import lombok.SneakyThrows;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.api.flexquery.FlexQueryException;
import xyz.sellevia.api.flexquery.PropertyDef;
import xyz.sellevia.api.flexquery.PropertyHandler;
import xyz.sellevia.api.flexquery.QueryState;
import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.api.template.TemplateTraversal;
import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Composite FlexQuery which, when evaluated, gets the value of a property from object encapsulated
 * in FlexQuery instance or, if missing, in current context.
 */
final class PropertyQuery extends Expression
{
  private String           propertyName;
  private ComponentUtil    location;
  private PropertyDef      propertyDef;
  private PropertyHandler  propertyHandler;
  private Class            resultType;
  private boolean          nullable;

  PropertyQuery(Expression owner, Token token, PropertyInfo pinfo)
  {
    // With an owner, the span runs from the owner's start to the end of the property token, and
    // the owner becomes this node's operand.
    if (owner != null)
    {
      span = new ComponentUtil(owner.span.start, token.position.end);
      setOperand(owner);
    }
    else
      span = token.position;

    propertyName = token.text;
    location = token.position;
    if (pinfo != null)
    {
      propertyDef = pinfo.property;
      propertyHandler = pinfo.property.handler;
      resultType = propertyDef.type;
      nullable = !TypeUtil.isBasicType(resultType);
    }
    else
    {
      // Without property info, neither a handler nor a definition is set, and the type falls back
      // to OBJECT.
      resultType = ValueTypes.OBJECT;
    }
  }


  //****************** implementation of FlexQuery ******************

  @Override
  public final Class getType()
  {
    return resultType;
  }

  @Override
  @SneakyThrows
  public final Object evaluate(QueryState cntx)
  {
    Object owner = firstOperand != null ? firstOperand.evaluate(cntx) : cntx.getResult();
    Object result = null;
    // A null owner skips the handler, so the result stays null and goes through the null handling
    // below.
    if (owner != null)
    {
      try
      {
        result = propertyHandler.compute(cntx, owner);
      }
      catch (SelleViaException ex)
      {
        throw new FlexQueryException(ex, StringUtil.format(
          "When obtaining value of property '%1%'", propertyName), location);
      }
      catch (Throwable ex)
      {
        throw new FlexQueryException(ex, ex, StringUtil.format(
          "When obtaining value of property '%1%'", propertyName), location);
      }
    }

    if (result == null)
    {
      // nullable is false only for basic types, so a null there becomes the type's default value.
      // The query fails only when no default exists.
      if (!nullable && (result = TypeUtil.defaultValue(resultType)) == null)
        throw new FlexQueryException(StringUtil.format(
          "Null value returned by property '%1%'.\n" +
          "Null is not allowed for '%2%' type.",
          propertyName, TypeUtil.typeName(resultType)), location);
    }
    else if (!resultType.isInstance(result))
    {
      throw new FlexQueryException(StringUtil.format(
        "Wrong data type returned by property '%1%'.\n" +
        "Expected type:  %2%\nReturned type:  %3%",
        propertyName, TypeUtil.typeName(resultType),
        MathUtil.className(result.getClass(), true)), location);
    }

    return result;
  }

  @Override
  public final void prepare(TemplateTraversal walker)
  {
    // Traversals of kind 5 record the query by property name, with 0 when a handler is present and
    // -1 when it is not.
    if (walker.kind == 5)
      walker.addQueryIndexed(this, propertyName, propertyHandler != null ? 0 : -1);
    super.prepare(walker);
  }
}
