package xyz.sellevia.core.generator;

/**
 * Request classes of the element, variable and parameter functions; see {@link FunctionGroups}.
 */
public interface FunctionGroup {

  public static final Class[] DEFAULT = FunctionGroups.GENERATOR;

  public static final Class[] ELEMENTS = FunctionGroups.GENERATOR;

  /** Variables live in the sections of the generator engine. */
  public static final Class[] VAR_FUNCTIONS = FunctionGroups.GENERATOR;

  public static final Class[] PARAM_FUNCTIONS = FunctionGroups.TEMPLATE_PARAMS;
}
