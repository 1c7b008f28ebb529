package xyz.sellevia.core.generator;

/**
 * Request classes of the element type and hypertarget functions; see {@link FunctionGroups}.
 */
public interface FunctionCategory {

  public static final Class[] CLASSES = FunctionGroups.GENERATOR;

  public static final Class[] GENERATOR = FunctionGroups.GENERATOR;
}
