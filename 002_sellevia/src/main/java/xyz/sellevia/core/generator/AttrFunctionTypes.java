package xyz.sellevia.core.generator;

/**
 * Request classes of the attribute functions; see {@link FunctionGroups}.
 */
public interface AttrFunctionTypes {

  public static final Class[] ARG_CLASSES = FunctionGroups.GENERATOR;
}
