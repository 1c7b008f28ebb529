/*
 * Places a group's box to the left of its compositor body, at the body's anchor height. The
 * constructor lays out both parts. resizeText rewraps the body, places the box again and only then
 * draws the joining line, replacing any earlier one, so the line appears only after resizeText.
 */
package xyz.sellevia.xml.xsd;

import javafx.geometry.Bounds;
import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;

final
class GroupConnector
  extends DiagramNode
{
  private DiagramNode bodyNode;
  private GroupDiagram owner;
  private Shape connectorLine;


  GroupConnector(GroupDiagram cmp)
  {
    super(cmp);
    owner = cmp;
    DiagramNode body = cmp.getLayout();
    DiagramNode figure = body;
    DiagramNode boxFigure = body;
    Bounds rootBnd = boxFigure.root.getLayoutBounds();

    // The gap is the box's right bound minus its connect x plus 8, but at least 17 px. For
    // example, maxX 60 and connectX 50 give 18, so the box ends up 18 px left of the body start at
    // x=1.
    final int connWidth =
      Math.max(
        (int) rootBnd.getMaxX() - boxFigure.connectX + 8,
        17);

    // The body is placed at the origin first, because the box's vertical position is taken from
    // the body's anchor.
    bodyNode = cmp.body.getAltLayout();
    addChild(bodyNode);
    bodyNode.moveTo(0, 0);

    // position the box
    int bodyLeft = 1;
    int boxLeft = bodyLeft  - connWidth;

    int figureTop = bodyNode.getAbsoluteY();
    addChild(figure);
    figure.moveTo(
      boxLeft           - figure.connectX + (int) rootBnd.getMinX(),
      figureTop - figure.connectY + (int) rootBnd.getMinY());

    int top  = (int) this.root.getLayoutBounds().getMinY();
    int calcHeight =
      Math.max(
        figure.getVisualTop() + figure.baseHeight,
        bodyNode.baseHeight);

    // Width runs from the box's left edge to the body's right edge, and height covers the taller
    // part. The anchor comes from the box, so parents connect to the group box rather than to the
    // body.
    this.baseWidth  = bodyNode.baseWidth - figure.getLeft();
    this.baseHeight = calcHeight - top;
    this.margin = bodyNode.margin;
    this.offsetX = figure.getAbsoluteX();
    this.offsetY = figure.getAbsoluteY();
  }


@Override
final
void
  resizeText(int maxWidth)
{
  DiagramNode body = owner.getLayout();
  DiagramNode figure = body;
  DiagramNode boxFigure = body;
  Bounds rootBnd = boxFigure.root.getLayoutBounds();

  final int connWidth =
    Math.max(
      (int) rootBnd.getMaxX() - boxFigure.connectX + 8,
      17);

  // The body's width budget is reduced by the box's connect x and the gap.
  bodyNode.resizeText(
    maxWidth - boxFigure.connectX + (int) rootBnd.getMinX() - connWidth);

  // position the box
  int bodyLeft = 1;
  int boxLeft = bodyLeft  - connWidth;

  int figureTop = bodyNode.getAbsoluteY();
  figure.moveTo(
    boxLeft - figure.connectX + (int) boxFigure.root.getLayoutBounds().getMinX(),
    figureTop - figure.connectY + (int) boxFigure.root.getLayoutBounds().getMinY());

  final int lineLeft   = boxLeft;
  final int lineRight  = bodyNode.getAbsoluteX();

  final int lineY      = bodyNode.getAbsoluteY();

  Line line = new Line(lineLeft, lineY, lineRight, lineY);
  line.setStrokeWidth(1);

  Shape lineShape = Shape.union(line, line);
  lineShape.setFill(DiagramStyles.DEFAULT_TEXT_FILL);
  lineShape.setSmooth(false);

  // The old line is removed before the new one is added, so repeated calls leave a single line.
  this.root.getChildren().remove(connectorLine);
  this.root.getChildren().add(lineShape);
  connectorLine = lineShape;

  int top  = (int) this.root.getLayoutBounds().getMinY();
  int calcHeight =
    Math.max(
      figure.getVisualTop() + figure.baseHeight,
      bodyNode.baseHeight);

  this.baseWidth  = bodyNode.baseWidth - figure.getLeft();
  this.baseHeight = calcHeight - top;
  this.margin = bodyNode.margin;
  this.offsetX = figure.getAbsoluteX();
  this.offsetY = figure.getAbsoluteY();
}

}
