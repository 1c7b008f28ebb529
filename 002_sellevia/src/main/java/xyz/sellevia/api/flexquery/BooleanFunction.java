/*
 * Base for query functions whose declared return type is Boolean.
 */
package xyz.sellevia.api.flexquery;

public abstract class BooleanFunction extends BaseQuery {

  public BooleanFunction() {
    super(BOOLEAN);
  }

}
