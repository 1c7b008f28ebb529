package xyz.sellevia.api;

import java.awt.Component;
import java.util.List;

/**
 * handles user interactions, typically displaying various dialogs or
 * progress messages
 */

public interface MessageHandler {
  public abstract void reset();

  /**
   * Prompts user with the given list. Returns true if user response is
   * Ok/Yes, false if the prompt is canceled.
   */
  public abstract boolean confirm(List versions);

  /**
   * Shows user the given list.
   */
  public abstract void showList(List versions);

  public abstract boolean isEnabled();
  public abstract void setEnabled(boolean enabled);

  public abstract void showMessage(String message);

  public abstract Component getParent();
  public abstract void setParent(Component parent);

  public abstract boolean ask(String message, boolean cancelable);
  public abstract boolean ask(SelleViaException e, boolean cancelable);
  public abstract void showError(Component owner, Exception e, String errorMsg);
  public abstract void showThrowable(Throwable e);
  /**
   * Same as showThrowable(Throwable) but with an explicit owner component.
   */
  public abstract void showThrowable(Component parent, Throwable e);
  public abstract void showException(Component owner, SelleViaException e);
  /**
   * Returns an int rather than a yes/no answer, unlike ask.
   */
  public abstract int showOptions(Component owner, SelleViaException e, String title);

  public abstract void showErrorDialog(Component owner, Throwable e,
                                       String title, String errorMessage);

  public abstract void showThrowableWithTitle(Throwable e, String title);
}
