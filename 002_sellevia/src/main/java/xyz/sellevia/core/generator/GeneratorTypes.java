package xyz.sellevia.core.generator;

/**
 * Request classes of the element type properties; see {@link FunctionGroups}.
 */
public interface GeneratorTypes {

  public static final Class[] ELEMENT = FunctionGroups.GENERATOR;
}
