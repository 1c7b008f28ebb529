/*
 * Base for query functions whose declared return type is java.util.Date.
 */
package xyz.sellevia.api.flexquery;

public abstract class DateFunction extends BaseQuery {

  public DateFunction() {
    super(DATE);
  }

}
