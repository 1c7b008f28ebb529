package xyz.sellevia.api.flexquery;

/** Internal Query used to Encapsulate the logic for a FlexQuery "case" Function. */
public final class SwitchCase extends BaseFlexQuery {

  public static final Class TYPE = SwitchCase.class;

  public  static final Class ARRAY_TYPE = SwitchCase[].class;

  private Object key;
  private Object [] keys;
  private Object value;

  /** Query computing the value, if given instead of a fixed value. */
  private FlexQuery valueQuery;

  /**
   * Each constructor sets either key or keys, and either value or valueQuery; the other two fields
   * stay null.
   */
  public SwitchCase(Object key, Object value) {
    this.key = key;
    this.value = value;
  }

  public SwitchCase(Object key, FlexQuery valueQuery) {
    this.key = key;
    this.valueQuery = valueQuery;
  }

  public SwitchCase(Object [] keys, Object value) {
    this.keys = keys;
    this.value = value;
  }

  public SwitchCase(Object [] keys, FlexQuery valueQuery) {
    this.keys = keys;
    this.valueQuery = valueQuery;
  }

  // ------------------
  // Function Accessors
  // ------------------

  public final Object getKey() {
    return key;
  }

  public final Object [] getKeys() {
   return keys;
  }

  public final Object getValue() {
    return value;
  }

  /** Query computing the value, if existent. */
  public final FlexQuery getValueQuery() {
    return valueQuery;
  }

  @Override
  public final Class getType() {
    return TYPE;
  }

  // --------------------
  // Function Calculation
  // --------------------

  @Override
  public final boolean isConstant(QueryState state) {
    // Always true; a case can always be evaluated in advance.
    return true;
  }

  /**
   * Returns the case itself, so the enclosing case function reads its keys and value from it.
   */
  @Override
  public final Object evaluate(QueryState context) {
    return this;
  }

}
