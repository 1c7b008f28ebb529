package xyz.sellevia.api;

/**
 * Base of the unchecked exceptions that the API's extensions throw to report a misuse; like
 * SelleViaException it has a title for the error dialogs.
 */
public class ApiException extends RuntimeException {

  public ApiException(String msg) {
    super(msg);
  }

  public String getTitle() {
    return "Error";
  }
}
