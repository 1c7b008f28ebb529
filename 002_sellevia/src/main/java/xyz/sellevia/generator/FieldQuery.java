/*
 * Reads and writes one attribute by name directly on the subject's DSM element and ignores the
 * generator context. DelegatingQuery falls back to it when an element type has no definition for
 * the name.
 */
package xyz.sellevia.generator;

import xyz.sellevia.util.MathUtil;

/**
 * Accesses an attribute of the DSM element directly by its name.
 */
public final class FieldQuery
  implements AttributeCalculator
{

  private String name;

  public FieldQuery(String name)
  {
    this.name = name;
  }




  // AttributeCalculator INTERFACE



  @Override
  public final boolean isSet(GenElement subject, GeneratorContext gctx)
  {
    return subject.dsmElement.isAttributeSet(name);
  }



  @Override
  public final boolean matches(GenElement subject, GeneratorContext gctx, Object pattern)
  {
    return subject.dsmElement.matchesAttribute(name, pattern);
  }



  @Override
  public final Object getValue(GenElement subject, GeneratorContext gctx)
  {
    return subject.dsmElement.getAttributeValue(name);
  }



  @Override
  public final Object[] getValues(GenElement subject, GeneratorContext gctx)
  {
    Object[] result;
    // A null array from the element becomes the shared empty array, so this method does not return
    // null.
    return (result = subject.dsmElement.getAttributeValues(name)) != null ?
        result : MathUtil.EMPTY_OBJECT_ARRAY;
  }



  @Override
  public final Object getRawValue(GenElement subject, GeneratorContext gctx)
  {
    return subject.dsmElement.getAttributeRaw(name);
  }



  @Override
  public final Object setAttribute(GenElement subject, Object value)
  {
    return subject.dsmElement.setAttribute(name, value);
  }
}
