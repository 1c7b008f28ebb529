package xyz.sellevia.generator.core;

import xyz.sellevia.api.dsm.DSMElementType;
import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.generator.AttributeCalculator;
import xyz.sellevia.generator.GenElement;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.MathUtil;

/**
 * The value calculator of elements without a formula: the element's value is the value its DSM
 * element holds (element types of any DSM type, and elements without a type).
 */
public final class ValueFactory
  implements AttributeCalculator
{
  private static final ValueFactory INSTANCE = new ValueFactory();

  private ValueFactory() {}

  /**
   * Returns the calculator for elements of the given DSM type (null for no type). The DSM element
   * itself holds the value, so one calculator serves every type.
   */
  public static AttributeCalculator create(DSMElementType type)
  {
    return INSTANCE;
  }

  @Override
  public final boolean isSet(GenElement subject, GeneratorContext gctx)
    throws DSMException
  {
    return subject.getDSMElement().getRawValue() != null;
  }

  @Override
  public final boolean matches(GenElement subject, GeneratorContext gctx, Object pattern)
    throws DSMException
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
    throws DSMException
  {
    return subject.getDSMElement().getValue();
  }

  @Override
  public final Object[] getValues(GenElement subject, GeneratorContext gctx)
    throws DSMException
  {
    Object[] result;
    return (result = subject.getDSMElement().getValues()) != null ?
        result : MathUtil.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public final Object getRawValue(GenElement subject, GeneratorContext gctx)
    throws DSMException
  {
    return subject.getDSMElement().getRawValue();
  }

  @Override
  public final Object setAttribute(GenElement subject, Object value)
    throws DSMException
  {
    return subject.getDSMElement().setValue(value);
  }
}
