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

  /** Argument Slot Index. */

  public int position = 0;

  /**
   * Position defaults to 0.
   */
  public ArgDef(String name, Class type) {
    this.name = name;
    this.type = type;
  }

  public ArgDef(String name, Class type, int position) {
    this.name = name;
    this.type = type;
    this.position = position;
  }

}
