package xyz.sellevia.api;

import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.StringUtil;

/**
 * provides additional details about the exception
 *
 * Details may be chained to a parent detail and may carry
 * an expression location.
 */
public final class ErrorDetail {
  /**
   * Set by SelleViaException when chaining details; the parent's text always prints before this
   * one.
   */
  ErrorDetail parent = null;
  private String text;
  private ComponentUtil location = null;

  protected ErrorDetail() {}

  public static ErrorDetail create(String message) {
    // Blank text yields null instead of an empty detail, so callers must allow for no detail.
    if (StringUtil.isBlank(message)) return null;

    ErrorDetail err = new ErrorDetail();
    err.text = message;
    return err;
  }

  public static ErrorDetail create(String message, ComponentUtil location) {
    if (StringUtil.isBlank(message)) return null;

    ErrorDetail err = new ErrorDetail();
    err.text = message;
    err.location = location;
    return err;
  }

  /**
   * Joins the texts from the top parent down with newlines. No locations and no trailing newline.
   */
  final String getFullText() {
    StringBuffer sb = new StringBuffer();
    appendTo(sb);
    return sb.toString();
  }

  private void appendTo(StringBuffer sb) {
    if (parent != null) {
      parent.appendTo(sb);
      sb.append('\n');
    }
    sb.append(text);
  }

  final String getDisplayText() {
    StringBuffer sb = new StringBuffer();
    appendDisplayTo(sb);
    return sb.toString();
  }

  /**
   * Returns true while no location has been printed along the chain. Every detail line ends with a
   * newline.
   */
  private boolean appendDisplayTo(StringBuffer sb) {
    boolean plain = true;
    if (parent != null) {
      plain = parent.appendDisplayTo(sb);
    }
    // only the first detail on the chain shows its location
    if (plain && location != null) {
      SelleViaException.appendLocation(sb, text, location);
      plain = false;
    } else {
      sb.append(text).append('\n');
    }
    return plain;
  }
}
