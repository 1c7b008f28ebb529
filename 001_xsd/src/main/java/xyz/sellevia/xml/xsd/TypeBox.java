/*
 * Draws a titled box for an AssertionList. An italic title sits in a tab-shaped header, and each
 * item's node is stacked below it with 7 px between entries, all inside one polygon outline. Items
 * are created once to find the widest extent and again for layout, and the nodes from the first
 * pass are discarded.
 */
package xyz.sellevia.xml.xsd;

import java.util.Iterator;

import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.Text;

final
class TypeBox
  extends DiagramNode
{
  private Polygon outline;
  private int boxWidth;
  private int headerHeight;

  TypeBox(AssertionList source)
  {
    super(source);
    outline = new Polygon();
    final int pad = 8;

    root.getChildren().add(outline);

    Text text = new Text(5D, 4D, source.title);
    text.setFont(Font.font("SansSerif", FontPosture.ITALIC, 11));
    text.setFill(DiagramStyles.BOLD_LABEL_FILL);
    text.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);

    final int textPad = 4;
    final int headerPad = 6;
    text.setTextOrigin(VPos.TOP);
    Bounds textBnd = text.getBoundsInLocal();
    final int textWidth = (int) (textBnd.getWidth() + 0.5D);
    // The header tab is the title width plus 12 px, and its height is the title height plus 7 px.
    boxWidth = textPad + textWidth + headerPad + 2;
    headerHeight = (int) (textBnd.getHeight() + 0.5D) + headerPad + 1;
    root.getChildren().add(text);

    int entryWidth = 0, entryHeight = 0;

    int top = headerHeight + pad;
    final int childLeft = pad + 5;

    int neededWidth = 0;
    Iterator it = source.items.iterator();
    while (it.hasNext())
    {
      DiagramItem di = (DiagramItem) it.next();
      DiagramNode lo = di.create();
      // This first pass only measures; every item is later wrapped to this common width.
      neededWidth = Math.max(neededWidth, lo.getExtent());
    }

    it = source.items.iterator();
    while (it.hasNext())
    {
      final int dv = 7;
      DiagramItem item = (DiagramItem) it.next();
      DiagramNode dn = item.create();
      dn.resizeText(neededWidth);
      addChild(dn);
      // The 7 px gap goes only between entries, never before the first one.
      if (entryHeight > 0)
        entryHeight += dv;
      dn.moveTo(childLeft, top + entryHeight);
      entryWidth = Math.max(entryWidth, dn.baseWidth);
      entryHeight += dn.baseHeight;
    }

    // The outline is at least as wide as the tab. With entries 100 px wide it is 13 + 100 + 11 =
    // 124 px, and its height adds 19 px of padding to the header and entries.
    final int outlineWidth = Math.max(boxWidth, childLeft + entryWidth + pad + 3);
    final int outlineHeight = headerHeight + entryHeight + pad*2 + 3;

    ObservableList<Double> points = outline.getPoints();
    // The six points trace the tab at the top left, step out along the header line, and run around
    // the body.
    points.addAll(
      Double.valueOf(0), Double.valueOf(0),
      Double.valueOf(boxWidth), Double.valueOf(0),
      Double.valueOf(boxWidth), Double.valueOf(headerHeight),
      Double.valueOf(outlineWidth), Double.valueOf(headerHeight),
      Double.valueOf(outlineWidth), Double.valueOf(outlineHeight),
      Double.valueOf(0), Double.valueOf(outlineHeight)
    );

    outline.setFill(Color.WHITE);
    outline.setStroke(DiagramStyles.FRAME_STROKE);
    outline.setStrokeWidth(1D);
    outline.setStrokeType(StrokeType.INSIDE);
    outline.setSmooth(false);

    Bounds rootBnd = root.getLayoutBounds();
    baseWidth = (int) (rootBnd.getWidth() + 0.5D);
    baseHeight = (int) (rootBnd.getHeight() + 0.5D);
    offsetX = (int) rootBnd.getMinX();
    // The anchor sits at the outline's vertical middle.
    offsetY = (int) rootBnd.getMinY() + (outlineHeight + 1)/2;
  }
}
