package xyz.sellevia.core.render.link;

/**
 * Link handler for block output: like {@link SimpleLinkHandler}, and it keeps the block style of
 * the output format that was in effect when link mode started.
 */
public class ContextualSettings extends SimpleLinkHandler {

  /** The block style of the output format when the handler was created. */
  protected final Object blockStyle;

  public ContextualSettings(Object blockStyle) {
    this.blockStyle = blockStyle;
  }
}
