package xyz.sellevia.api.flexquery;

import xyz.sellevia.api.ErrorDetail;
import xyz.sellevia.api.SelleViaException;
import xyz.sellevia.renderer.ComponentUtil;

public class FlexQueryException extends SelleViaException {

  // --------------------------------------------
  // Fields
  // --------------------------------------------

  /**
   * Query Component Location responsible for causing the Exception.
   */
  private ComponentUtil location = null;

  /** Error code, 0 if none; FlexQueryContext.lookup gives the text appended for it. */
  private int errorCode = 0;

  /** QueryFunction responsible for causing the Exception, if provided. */
  private FlexQuery query = null;

  // ------------
  // Constructor
  // ------------

  protected FlexQueryException() {
  }

  public FlexQueryException(String message) {
    super(message);
  }

  public FlexQueryException(String message, ComponentUtil location) {
    super(message);
    this.location = location;
  }

  public FlexQueryException(String message, ComponentUtil location, int errorCode) {
    super(message);
    this.location = location;
    this.errorCode = errorCode;
  }

  /**
   * A null query leaves both location and query null.
   */
  public FlexQueryException(String message, FlexQuery query) {
    super(message);
    if (query != null) {
      this.location = query.getLocation();
      this.query = query;
    }
  }

  public FlexQueryException(Throwable source, Throwable trace) {
    super(source, trace);
  }

  public FlexQueryException(Throwable wrapped, Throwable trace, String message, ComponentUtil location) {
    super(wrapped, trace, ErrorDetail.create(message, location));
    this.location = location;
  }

  /**
   * If the cause is a FlexQueryException, its location wins and its error code and query carry
   * over; the given location is only used when the cause has none.
   */
  public FlexQueryException(SelleViaException cause, String message, ComponentUtil location) {
    super(cause, cause instanceof FlexQueryException, null, ErrorDetail.create(message, location));
    if (cause instanceof FlexQueryException) {
      FlexQueryException qex = ((FlexQueryException) cause);
      // Prefer the location of the wrapped exception
      if ((this.location = qex.location) == null)
        this.location = location;
      this.errorCode = qex.errorCode;
      this.query = qex.query;
    } else
      this.location = location;
  }

  public FlexQueryException(SelleViaException cause, String message) {
    this(cause, message, null);
  }

  public FlexQueryException(SelleViaException cause, FlexQuery query) {
    // The query is set after delegating, so it replaces any query taken from the cause; a null
    // query clears it.
    this(cause, null, query != null ? query.getLocation() : null);
    this.query = query;
  }

  /**
   * No message and no location; a FlexQueryException cause still supplies its own location, error
   * code and query.
   */
  public FlexQueryException(SelleViaException cause) {
    this(cause, null, null);
  }

  /**
   * Title for use in the Rendered Error Message - overrides superclass definition.
   */

  @Override
  public final String getTitle() {
    return "FlexQuery Exception";
  }

  /** Returns the location of the error, if any. */

  @Override
  public final ComponentUtil getSourceLocation() {
    return location;
  }

  /** Error code of the error, e.g. 3 for an unknown variable or property. */

  public final int getErrorCode() {
    // 0 unless a constructor supplied one.
    return errorCode;
  }

  /**
   * Query which caused the exception, if any.
   */

  public final FlexQuery getQuery() {
    return query;
  }

}
