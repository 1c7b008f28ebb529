/*
 * Signals failures in document model drivers and reports a fixed title. It carries either a
 * message, a nested cause and a root cause, or a wrapped SelleViaException.
 */
package xyz.sellevia.api.dsm;

import xyz.sellevia.api.ErrorDetail;
import xyz.sellevia.api.SelleViaException;

public class DSMException
    extends SelleViaException {

  public DSMException(String _message) {
    super(_message);
  }

  public DSMException(Throwable _nestedException, Throwable _rootCause) {
    super(_nestedException, _rootCause);
  }

  public DSMException(Throwable _nestedException, Throwable _rootCause, String _message) {
    super(_nestedException, _rootCause, ErrorDetail.create(_message));
  }

  /**
   * Tells the superclass whether the wrapped exception is already a DSMException. The root cause
   * is passed as null, and the message goes through ErrorDetail.create.
   */
  public DSMException(SelleViaException _nestedException, String _message) {
    super(_nestedException, _nestedException instanceof DSMException, null, ErrorDetail.create(_message));
  }

  public DSMException(SelleViaException _nestedException) {
    super(_nestedException, _nestedException instanceof DSMException, null, null);
  }

  public final String getTitle() {
    return "DSM Driver Exception";
  }
}
