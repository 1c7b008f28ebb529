package xyz.sellevia.generator;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.generator.GeneratorException;

/**
 * Reads and writes the value of one attribute of generator elements: by name (FieldQuery), by
 * attribute definition (GomRegistrar), or through the calculator of the element type
 * (DelegatingQuery).
 */
public interface AttributeCalculator
{
  boolean isSet(GenElement subject, GeneratorContext gctx)
    throws DSMException, GeneratorException;

  boolean matches(GenElement subject, GeneratorContext gctx, Object pattern)
    throws DSMException, GeneratorException;

  Object getValue(GenElement subject, GeneratorContext gctx)
    throws DSMException, GeneratorException;

  Object[] getValues(GenElement subject, GeneratorContext gctx)
    throws DSMException, GeneratorException;

  Object getRawValue(GenElement subject, GeneratorContext gctx)
    throws DSMException, GeneratorException;

  Object setAttribute(GenElement subject, Object value)
    throws DSMException, GeneratorException;
}
