package xyz.sellevia.api.flexquery;

/**
 * List of Argument Value Expressions for a Query Function.
 */

public class ArgumentList {

  /** Compiled Query Expressions for the Arguments. */
  private FlexQuery[] queries;

  /** Evaluated Values of the Arguments. */
  private Object[] values;

  /**
   * Both arrays are kept as given, not copied. size() counts the queries, so values is not checked
   * against that count.
   */
  public ArgumentList(FlexQuery[] queries, Object[] values) {
    this.queries = queries;
    this.values = values;

  }

  /** Return the number of Query Arguments in the List. */
  public final int size() {
    return queries.length;
  }

  /** Return the type for a specified Argument. */
  public final Class typeAt(int index) {
    return queries[index].getType();
  }

  /** Return the Arguments' Values after Evaluation. */
  public final Object[] getValues() {
    return values;
  }

}
