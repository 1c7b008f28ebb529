/*
 * Base for query functions whose declared return type is Number.
 */
package xyz.sellevia.api.flexquery;

public abstract class NumberFunction extends BaseQuery {

  public NumberFunction() {
    super(NUMBER);
  }

}
