/*
 * Base for query functions whose declared return type is Integer.
 */
package xyz.sellevia.api.flexquery;

public abstract class IntegerFunction extends BaseQuery {

  public IntegerFunction() {
    super(INTEGER);
  }

}
