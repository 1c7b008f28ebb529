package xyz.sellevia.api.flexquery;

/**
 * Used for Declaring FlexQueryFunction Argument Signatures.
 *
 */

public final class ArgDef  {

  /**
   * Shared zero-length array for functions without arguments.
   */
  public static final ArgDef [] EMPTY = new ArgDef[0];

  /**  Argument's Name. */
  public String name;

  /** Type of the Argument. */
  public Class type;

  /** Flag bits of the Argument: 4 marks a variable number of arguments, 8 a subquery. */

  public int flags = 0;

  /**
   * Flags default to 0.
   */
  public ArgDef(String name, Class type) {
    this.name = name;
    this.type = type;
  }

  public ArgDef(String name, Class type, int flags) {
    this.name = name;
    this.type = type;
    this.flags = flags;
  }

}
