/*
 * Base for query functions whose declared return type is String.
 */
package xyz.sellevia.api.flexquery;

public abstract class StringFunction extends BaseQuery {
  public StringFunction() {
    super(STRING);
  }

}
