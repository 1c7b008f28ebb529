package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.flexquery.FlexQuery;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.util.MathUtil;

/**
 * Calculates the value of an attribute by its formula expression (an attribute definition's or
 * an element type's), evaluated with the element as the context element.
 */
public final class FormulaValue
  implements AttributeCalculator
{
  private FlexQuery query;

  /**
   * The attribute definition or element type the formula belongs to.
   */
  private Object owner;

  public FormulaValue(FlexQuery query, Object owner)
  {
    this.query = query;
    this.owner = owner;
  }

  // AttributeCalculator INTERFACE

  @Override
  public final boolean isSet(GenElement subject, GeneratorContext gctx)
    throws GeneratorException
  {
    return getValue(subject, gctx) != null;
  }

  @Override
  public final boolean matches(GenElement subject, GeneratorContext gctx, Object pattern)
    throws GeneratorException
  {
    Object[] values = getValues(subject, gctx);
    for (int i = 0; i < values.length; i++)
    {
      if (values[i] != null && values[i].equals(pattern))
        return true;
    }
    return false;
  }

  @Override
  public final Object getValue(GenElement subject, GeneratorContext gctx)
    throws GeneratorException
  {
    // The element is the context element only while the formula runs.
    boolean entered = gctx.tryEnterElement(subject);
    Object value = gctx.evaluateObject(query);
    if (entered)
      gctx.endUndoScope();
    return value;
  }

  @Override
  public final Object[] getValues(GenElement subject, GeneratorContext gctx)
    throws GeneratorException
  {
    Object value = getValue(subject, gctx);
    if (value == null)
      return MathUtil.EMPTY_OBJECT_ARRAY;
    return (value instanceof Object[]) ? (Object[])value : new Object[] { value };
  }

  @Override
  public final Object getRawValue(GenElement subject, GeneratorContext gctx)
    throws GeneratorException
  {
    return getValue(subject, gctx);
  }

  /**
   * A calculated value has no storage to write to.
   */
  @Override
  public final Object setAttribute(GenElement subject, Object value)
    throws DSMException
  {
    throw new DSMException("Calculated attribute cannot be set: " + owner);
  }
}
