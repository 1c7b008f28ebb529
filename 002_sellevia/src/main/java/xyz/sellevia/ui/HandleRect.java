/*
 * Rectangle tagged with a resize handle kind and an optional fallback edge kind used when that
 * handle is not available.
 */
package xyz.sellevia.ui;

import java.awt.Rectangle;

/**
 * Rectangle with kind of resize handle.
 */
final class HandleRect extends Rectangle
{
  int kind, edge;

  public HandleRect(int kind, int x, int y, int width, int height)
  {
    super(x, y, width, height);
    this.kind = kind;
    // An edge of -1 means there is no fallback edge.
    edge = -1;
  }

  public HandleRect(int kind, int edge, int x, int y, int width, int height)
  {
    super(x, y, width, height);
    this.kind = kind;
    this.edge = edge;
  }
}
