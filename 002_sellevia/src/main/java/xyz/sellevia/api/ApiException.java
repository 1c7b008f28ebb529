package xyz.sellevia.api;

/**
 * Base of the unchecked exceptions that the API's extensions throw to report a misuse.
 */
public class ApiException extends RuntimeException {

  public ApiException(String msg) {
    super(msg);
  }
}
