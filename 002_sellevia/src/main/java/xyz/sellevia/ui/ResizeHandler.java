package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Resizes {@link Layoutable} components.
 */
final class ResizeHandler extends MouseAdapter
  implements ActionListener, MouseMotionListener
{

  private Layoutable host;

  ResizeHandler(Layoutable layoutable)
  {
    host = layoutable;
  }

  private TemplateFrame getFrame()
  {
    return host.getContext();
  }

  /**
   * Handles react only while the host is selected in its selection owner.
   */
  private boolean canDrag()
  {
    return host.getSelectionOwner().isSelected(host);
  }

  /**
   * Updates status bar with new component size.
   */
  private void showHint(Dimension newSize)
  {
    // Without an active handle there is no size to report, so the status bar is left as it is.
    if (handle != -1)
    {
      String hint = host.describeHeight(handle, newSize);
      getFrame().getStatusBar().setLeftTextFor(hint, this, false);
    }
  }

  /**
   * Active handle: 0 N, 1 S, 2 E, 3 W, 4 NE, 5 NW, 6 SE, 7 SW; -1 for none.
   */
  private int handle = -1;

  /**
   * True only for the east and west handles.
   */
  static boolean isSideHandle(int kind)
  {
    switch (kind)
    {
      case 2:
      case 3:
        return true;
    }

    return false;
  }

  /**
   * True only for the north and south handles.
   */
  static boolean isHorizontalEdge(int kind)
  {
    switch (kind)
    {
      case 0:
      case 1:
        return true;
    }

    return false;
  }

  /**
   * True for the four single-side handles; corners are excluded.
   */
  static boolean isEdgeHandle(int kind)
  {
    switch (kind)
    {
      case 0:
      case 1:
      case 2:
      case 3:
        return true;
    }

    return false;
  }

  // cursor for each handle index
  private static int[] cursorIds = {
    Cursor.N_RESIZE_CURSOR, Cursor.S_RESIZE_CURSOR,
    Cursor.E_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR,
    Cursor.NE_RESIZE_CURSOR, Cursor.NW_RESIZE_CURSOR,
    Cursor.SE_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR
  };

  private Cursor createCursor()
  {
    // A null cursor makes the panel inherit its parent's cursor, which restores the default when
    // no handle is hovered.
    return (handle != -1) ?
      Cursor.getPredefinedCursor(cursorIds[handle]) : null;
  }

  /**
   * Restore mouse cursor.
   */
  @Override
  public final void mouseExited(MouseEvent event)
  {
    // During a drag the resize cursor stays until the button is released.
    if (!dragging)
    {
      if (canDrag())
      {
        if (!host.getParentContext().getScrollPane().hasFocus())
        {
          getFrame().setCursor(null);
        }
      } // canDrag
    } // if NOT dragging
  }

  @Override
  public final void mouseMoved(MouseEvent event)
  {
    if (canDrag())
    {
      // recompute handle rectangles
      handle = -1;
      Point eventPosition = event.getPoint();

      {
        // compute leading and trailing paddings
        // and side handles respectively

        Insets padding = host.getPadding();
        Insets margin = host.getMargin();
        // Handle bands are as thick as padding plus margin on each side.
        Insets combined = SwingUtils.sumInsets(new Insets[] { padding, margin });

        // origin of the padding box
        Point origin = host.getOrigin();
        // Moves the origin out by the padding so the areas cover the whole padding box.
        origin.translate(-padding.left, -padding.top);

        // Copied, so widening it by the padding leaves the host's inner size untouched.
        Dimension size = new Dimension(host.getInnerSize());
        size.width += padding.left + padding.right;
        size.height += padding.top + padding.bottom;

        // Corner areas are at least 4 px wide so they stay grabbable with thin insets; a left
        // inset of 2 still gives a 4 px corner.
        int l = combined.left > 4 ? combined.left : 4;
        int r = combined.right > 4 ? combined.right : 4;

        // handle case for collapsed padding

        if ((l + r) > size.width)
        {
          // divide the space equally between paddings
          l = size.width / 2;
          // The remainder goes to the right so l + r equals the width; a width of 7 gives l 3 and
          // r 4.
          r = size.width - l;
        }

        int t = combined.top > 4 ? combined.top : 4;
        int b = combined.bottom > 4 ? combined.bottom : 4;

        if ((t + b) > size.height)
        {
          t = size.height / 2;
          // Same split on the vertical axis; a height of 9 gives t 4 and b 5.
          b = size.height - t;
        }

        // compute inner dimensions
        int m = size.width - l - r; if (m < 0) { m = 0; }
        int h = size.height - t - b; if (h < 0) { h = 0; }

        // compute 12 handle areas
        HandleRect[] areas = new HandleRect[12];
        {
          // Top band: NW corner, N edge, NE corner; then the bottom band, left column and right
          // column. Corner areas carry their corner kind plus a fallback edge: the top band falls
          // back to N or S, the side columns to W or E.
          int x = origin.x, y = origin.y;
          areas[0] = new HandleRect(5, 0, x, y, l, combined.top);
          areas[1] = new HandleRect(0, x + l, y, m, combined.top);
          areas[2] = new HandleRect(4, 0, x + l + m, y, r, combined.top);

          // The bottom band starts combined.bottom above the bottom of the padding box.
          x = origin.x; y = origin.y + size.height - combined.bottom;
          areas[3] = new HandleRect(7, 1, x, y, l, combined.bottom);
          areas[4] = new HandleRect(1, x + l, y, m, combined.bottom);
          areas[5] = new HandleRect(6, 1, x + l + m, y, r, combined.bottom);

          x = origin.x; y = origin.y;
          areas[6] = new HandleRect(5, 3, x, y, combined.left, t);
          areas[7] = new HandleRect(3, x, y + t, combined.left, h);
          areas[8] = new HandleRect(7, 3, x, y + t + h, combined.left, b);

          // The right column starts combined.right inside the right edge of the padding box.
          x = origin.x + size.width - combined.right; y = origin.y;
          areas[9] = new HandleRect(4, 2, x, y, combined.right, t);
          areas[10] = new HandleRect(2, x, y + t, combined.right, h);
          areas[11] = new HandleRect(6, 2, x, y + t + h, combined.right, b);
        }

        // iterate and find out which rectangle contains event coordinates
        for (int i = 0; i < 12; i++)
        {
          HandleRect rect = areas[i];
          // The first matching area wins, so the top and bottom bands take precedence where they
          // overlap the side columns.
          if (rect.contains(eventPosition))
          {
            // If the host hides the corner handle, its fallback edge is tried. Middle areas have
            // no fallback, so the search simply moves on.
            if (host.isVisibleAt(rect.kind))
            {
              // try to match specific handle first
              handle = rect.kind;
              break;
            }
            else
            {
              // fall back to edge
              if (rect.edge != -1)
              {
                if (host.isVisibleAt(rect.edge))
                {
                  handle = rect.edge;
                  break;
                }
              }
            }
          }
        } // for each handle

      } // compute handle
      // Called on every move, so leaving all areas resets the cursor to the default.
      getFrame().setCursor(createCursor());
      showHint(host.getInnerSize());
    }
    else
    {
      // NOT canDrag()
      if (host.getParentContext().getViewCallback() == null)
      {
        // set cursor to null (default state)
        getFrame().setCursor(null);
      }
    }
  }
  /**
   * Reset handle.
   */
  final void resetHandle()
  {
    handle = -1;
  }
  /**
   * Whether dragging action started.
   */
  private boolean dragging = false;
  /**
   * View component during drag.
   */
  private DocumentView view;
  /**
   * Component origin at the start of the drag.
   */
  private Point origin;
  /**
   * Fixed corner of the selection area in view coordinates.
   */
  private Point dragStart;
  /**
   * Current dragged corner of the selection area in view coordinates.
   */
  private Point current = new Point();
  /**
   * Drag direction on the X axis; 2 when the east side moves,
   * 3 when the west side moves.
   */
  private int dragDirX;
  /**
   * Drag direction on the Y axis; 0 when the north side moves,
   * 1 when the south side moves.
   */
  private int dragDirY;
  /**
   * Active area for the dragged corner in view coordinates.
   */
  private Point minPos = new Point(), maxPos = new Point();
  /**
   * Last pointer position in view coordinates.
   */
  private Point pressPoint;
  /**
   * Offset from the pointer to the dragged corner.
   */
  private Point grabOffset;
  /**
   * Current selection area in view coordinates.
   */
  private Rectangle bounds = new Rectangle(), previousBounds = new Rectangle();
  /**
   * Color for temporary bounding box or line in the drag operation.
   */
  private Color xorColor = Color.red;
  /**
   * Whether dragging a fixed line rather than a box.
   */
  private boolean isLine;
  /**
   * First point for the cross line dimension in view coordinates.
   */
  private Point lineOrigin;
  /**
   * Length of the cross line dimension.
   */
  private int lineLength;

  /**
   * Convert to view coordinates.
   */
  private Point toComponentPoint(int x, int y)
  {
    // x and y are relative to the host origin and are mapped from host coordinates into view
    // coordinates.
    return SwingUtilities.convertPoint((Component) host,
      x + origin.x, y + origin.y, (Component) view);
  }

  /**
   * Drag-resize is in progress.
   */
  final boolean isDragging()
  {
    return dragging;
  }

  /**
   * Compute the size of new dimensions.
   */
  private Dimension computeDragSize()
  {
    // Both corners are inclusive pixel positions, hence the +1; a fixed x of 10 and a dragged x of
    // 19 give width 10. For W and N the fixed corner lies on the far side, so the subtraction is
    // reversed.
    int x = (dragDirX == 3 ? dragStart.x - current.x : current.x - dragStart.x) + 1;
    int y = dragDirY == 0 ? dragStart.y - current.y : current.y - dragStart.y;

    return new Dimension(x, y + 1);
  }

  /**
   * Recompute the dragged corner, the feedback area and autoscrolling.
   */
  private void updateDragRect()
  {
    // The grab offset keeps the corner at its original distance from the pointer, so it does not
    // jump at drag start.
    int pointX = pressPoint.x + grabOffset.x;
    int pointY = pressPoint.y + grabOffset.y;

    // clamp by active bounds and create shortcuts
    int newX = Math.min(Math.max(minPos.x, pointX), maxPos.x);
    int newY = Math.min(Math.max(minPos.y, pointY), maxPos.y);

    Rectangle visible = view.getVisibleRect();

    // clamp also by the visible area; the overflow drives scrolling
    scrollDx = scrollDy = 0;

    // exclude north and south handles from X axis
    if (
      (handle != 0) &&
      (handle != 1)
    )
    {
      // The north and south handles keep the width, so the X axis is not clamped to the visible
      // area for them.
      int min = visible.x;
      int max = visible.x + visible.width - 1;

      // mind..maxd are the two columns of the 2 px feedback line: newX..newX+1 when dragging west,
      // newX-1..newX when dragging east. If the second column leaves the active area, both columns
      // shift back inside.
      int maxd = newX, mind = newX;
      if (dragDirX == 3)
      {
        maxd++;
        if (maxd > maxPos.x)
        {
          maxd = maxPos.x;
          mind = newX = maxd - 1;
        }
      }
      else
      {
        mind--;
        if (mind < minPos.x)
        {
          mind = minPos.x;
          maxd = newX = mind + 1;
        }
      }

      // clamp by visible area
      if (mind < min)
      {
        // A negative scrollDx means overflow to the left. The corner is pinned to the visible
        // edge, and one px further in when dragging east so that both line columns stay visible.
        scrollDx = mind - min;
        newX = min;
        if (dragDirX == 2) { newX++; }
      }
      else
      if (maxd > max)
      {
        // A positive scrollDx means overflow to the right; newX is pinned so the two-column line
        // ends on the last visible column.
        scrollDx = maxd - max;
        newX = max;
        if (dragDirX == 3) { newX--; }
      }
    }

    // exclude east and west handles from Y axis
    if (
      (handle != 2) &&
      (handle != 3)
    )
    {
      // Same two-row rule on the Y axis: the north line spans newY..newY+1, the south line spans
      // newY-1..newY.
      int mint = visible.y;
      int maxt = visible.y + visible.height - 1;

      int maxd = newY, mind = newY;
      if (dragDirY == 0)
      {
        maxd++;
        if (maxd > maxPos.y)
        {
          maxd = maxPos.y;
          mind = newY = maxd - 1;
        }
      }
      else
      {
        mind--;
        if (mind < minPos.y)
        {
          mind = minPos.y;
          maxd = newY = mind + 1;
        }
      }

      // clamp by visible area
      if (mind < mint)
      {
        scrollDy = mind - mint;
        newY = mint;
        if (dragDirY == 1) { newY++; }
      }
      else
      if (maxd > maxt)
      {
        scrollDy = maxd - maxt;
        newY = maxt;
        if (dragDirY == 0) { newY--; }
      }
    }

    // Stored only after both axes are clamped; computeDragSize reads these values.
    current.x = newX;
    current.y = newY;

    // repaint old and new rectangles

    previousBounds.setBounds(bounds);

    // For a fixed dimension only a 2 px line along the dragged side is shown. Its offset matches
    // the two columns used in clamping.
    if (isLine)
    {
      // Represent fixed lines as solid lines.

      switch (handle)
      {
        case 0:
          bounds.x = lineOrigin.x;
          bounds.width = lineLength;
          bounds.y = current.y;
          bounds.height = 2;
          break;

        case 1:
          bounds.x = lineOrigin.x;
          bounds.width = lineLength;
          bounds.y = current.y - 1;
          bounds.height = 2;
          break;

        case 2:
          bounds.x = current.x - 1;
          bounds.width = 2;
          bounds.y = lineOrigin.y;
          bounds.height = lineLength;
          break;

        case 3:
          bounds.x = current.x;
          bounds.width = 2;
          bounds.y = lineOrigin.y;
          bounds.height = lineLength;
          break;
      }
    }
    else
    {
      // A box from the fixed corner to the dragged corner, both inclusive.
      bounds.setBounds(
        Math.min(dragStart.x, current.x),
        Math.min(dragStart.y, current.y),
        Math.abs(dragStart.x - current.x) + 1,
        Math.abs(dragStart.y - current.y) + 1
      );
    }

    // One repaint request covers both the old feedback to erase and the new feedback to draw, plus
    // a 16 px margin on every side.
    Rectangle dirty = bounds.union(previousBounds);
    dirty.grow(16, 16);
    view.repaint(dirty.x, dirty.y, dirty.width, dirty.height);

    // show current drag size
    showHint(computeDragSize());

    // start or stop scrolling timer by clamp status
    if ((scrollDx != 0) || (scrollDy != 0))
    {
      // The timer keeps firing while the corner is clamped and stops as soon as the pointer is
      // back inside the visible area.
      if (!scrollTimer.isRunning())
      {
        scrollTimer.start();
      }
    }
    else
    {
      scrollTimer.stop();
    }
  }

  /**
   * Paint a drag feedback rectangle.
   */
  final void paintFeedback(Graphics g)
  {
    // XOR drawing lets painting the same shape twice restore the background. The 2 px stroke
    // matches the bounds computed above.
    g.setXORMode(xorColor);
    g.setColor(Color.white);

    // paint dragged rectangle

    if (isLine)
    {
      switch (handle)
      {
        case 0:
        case 1:
          ComponentUtil.paintHorizontalLine(g, bounds.x, bounds.y,
            lineLength, 2);
          break;

        case 2:
        case 3:
          ComponentUtil.paintVerticalLine(g, bounds.x, bounds.y,
            lineLength, 2);
          break;
      }
    }
    else
    {
      ComponentUtil.paintFrame(g, bounds.x, bounds.y, bounds.width,
        bounds.height, 2);
    }
  }

  @Override
  public final void mouseDragged(MouseEvent event)
  {
    if (dragging)
    {
      // Pointer positions are kept in view coordinates, like all drag geometry.
      pressPoint = SwingUtilities.convertPoint((Component) host,
        event.getPoint(), (Component) view);
      updateDragRect();
    }
    else if (handle != -1)
    {
      // init selection area
      dragging = true;
      // The view captured here is used for every later event of this drag.
      view = host.getParentContext();

      // view owns mouse events from now until button release
      view.setViewCallback(this);

      // setup parameters
      isLine = host.isFixed(handle);
      if (isLine)
      {
        lineOrigin = SwingUtilities.convertPoint((Component) host,
          host.getPointAt(handle), (Component) view);

        lineLength = host.getDimensionAt(handle);
      }

      // update cursor and status bar
      getFrame().setCursor(createCursor());
      // The status bar stays grabbed until mouseReleased releases it.
      getFrame().getStatusBar().claim(this);

      // compute context and handle coordinates

      Dimension areaSize = view.getSize();
      Dimension size = host.getInnerSize();
      Dimension minSize = host.getMinSize();
      Dimension maxSize = host.getSizeAt(handle);

      // fixed corner, dragged corner and active area on the X axis
      int startX, moveX, minX, maxX;
      // East: the fixed corner is at 0. minX is minSize.width - 2 because the line's second column
      // must also stay at or above minPos, which lifts newX by one. A minimum width of 20 gives
      // minX 18, newX at least 19 and a size of 20.
      switch (handle)
      {
        case 4:
        case 2:
        case 6:
          dragDirX = 2;
          startX = 0;
          moveX = size.width - 1;
          minX = minSize.width - 2;
          maxX = maxSize.width - 1;
          break;

        // West mirrors east. minX gives a size of maxSize.width, and the +1 in maxX leaves room
        // for the second line column so the smallest size is minSize.width.
        case 5:
        case 3:
        case 7:
          dragDirX = 3;
          startX = size.width - 1;
          moveX = 0;
          minX = size.width - maxSize.width;
          maxX = size.width - minSize.width + 1;
          break;

        // North and south pin x to the current right edge, so computeDragSize returns the
        // unchanged width.
        default:
          dragDirX = 2;
          startX = 0;
          minX = moveX = size.width - 1;
          maxX = moveX;
          break;
      }

      // the same on the Y axis
      int startY, moveY, minY, maxY;
      // North mirrors west and south mirrors east on the Y axis. East and west pin y so that the
      // height is unchanged.
      switch (handle)
      {
        case 4:
        case 0:
        case 5:
          dragDirY = 0;
          startY = size.height - 1;
          moveY = 0;
          minY = size.height - maxSize.height;
          maxY = size.height - minSize.height + 1;
          break;

        case 6:
        case 1:
        case 7:
          dragDirY = 1;
          startY = 0;
          moveY = size.height - 1;
          minY = minSize.height - 2;
          maxY = maxSize.height - 1;
          break;

        default:
          dragDirY = 1;
          startY = 0;
          minY = moveY = size.height - 1;
          maxY = moveY;
          break;
      }

      // compute active area in view coordinates

      origin = host.getOrigin();

      dragStart = toComponentPoint(startX, startY);

      Point remote = toComponentPoint(minX, minY);
      // The active area is further limited to the view itself, from 0 up to its last pixel.
      minPos.setLocation(
        Math.max(remote.x, 0),
        Math.max(remote.y, 0)
      );

      remote = toComponentPoint(maxX, maxY);
      maxPos.setLocation(
        Math.min(remote.x, areaSize.width - 1),
        Math.min(remote.y, areaSize.height - 1)
      );

      // compute offset from the pointer to the dragged corner

      remote = toComponentPoint(moveX, moveY);

      pressPoint = SwingUtilities.convertPoint((Component) host,
        event.getPoint(), (Component) view);

      // Offset from the pointer to the dragged corner at the moment of the press.
      grabOffset = new Point(remote.x - pressPoint.x,
        remote.y - pressPoint.y);

      // Paints the first feedback frame right away and may start autoscrolling.
      updateDragRect();
    } // if valid handle
  }

  @Override
  public final void mouseReleased(MouseEvent event)
  {
    if (dragging)
    {
      // Stopped first so that no scroll tick runs after the drag has ended.
      scrollTimer.stop();
      view.setViewCallback(null);
      // Repaints the last feedback area to erase it.
      view.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
      TemplateFrame panel = getFrame();
      panel.setCursor(null);
      panel.getStatusBar().release(this);
      dragging = false;

      // update size and layout the component
      host.setHeight(handle, computeDragSize());
      // The hint text is cleared only after setHeight has received the final clamped size.
      panel.getStatusBar().clearStatus();
    }
  }


  /**
   * Scrolling timer.
   */
  private Timer scrollTimer = new Timer(40, this);
  /**
   * Current scrolling distance for both directions.
   */
  private int scrollDx, scrollDy;

  /**
   * Scroll the view while clamped.
   */
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    // Each tick scrolls at most one unit increment toward the overflow. An overflow of 30 with a
    // unit of 10 scrolls 10 px per 40 ms tick.
    int modx = 0, mody = 0;

    if (scrollDx != 0)
    {
      int unit = view.getScrollableUnitIncrement(null, SwingConstants.HORIZONTAL, scrollDx);
      if (scrollDx > 0) { modx = Math.min(unit, scrollDx); } else
      { modx = Math.max(-unit, scrollDx); }
    }

    if (scrollDy != 0)
    {
      int unit = view.getScrollableUnitIncrement(null, SwingConstants.VERTICAL, scrollDy);
      if (scrollDy > 0) { mody = Math.min(unit, scrollDy); } else
      { mody = Math.max(-unit, scrollDy); }
    }

    JViewport viewport = view.getScrollPane().getViewport();
    Point viewPosition = viewport.getViewPosition();
    viewport.setViewPosition(new Point(viewPosition.x + modx, viewPosition.y + mody));

    // correct press point so that active area and clamping points
    // are recomputed in updateDragRect()
    pressPoint.translate(modx, mody);
    // pressPoint was shifted by the scroll amount, so the corner follows the pointer over the
    // newly shown content.
    updateDragRect();
  }

}
