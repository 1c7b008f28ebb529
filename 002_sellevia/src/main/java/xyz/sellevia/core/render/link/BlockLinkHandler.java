package xyz.sellevia.core.render.link;

/**
 * Link handler for block output, made with the block style of the output format when link mode
 * starts; it passes the output on as {@link SimpleLinkHandler} does.
 */
public class BlockLinkHandler extends SimpleLinkHandler {

  public BlockLinkHandler(Object blockStyle) {
  }
}
