/*
 * Renderer for a model group or a group reference. createLayout draws a rounded box holding the
 * label, an optional subtitle and the occurrence range. createAltLayout adds the group's
 * compositor body through GroupConnector when there is one. An unnamed reference gets the label
 * "group ???".
 */
package xyz.sellevia.xml.xsd;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Shape;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.xml.QName;

final
class GroupDiagram
  extends Occurrence
{
  private String label;
  private String subtitle;

  /**
   * Null when the group has no compositor or the reference has no resolved group; the alternate
   * layout is then just the box.
   */
  CompositorGlyph body = null;


  GroupDiagram(XSDGroup grp, boolean refCase)
  {
    super(grp, refCase);
    label = (refCase) ? grp.getQualifiedLabel() : grp.getLabel();
    subtitle = grp.getSubtitle();
    if (grp.compositor != null)
      body = new CompositorGlyph(grp.compositor);
  }


  GroupDiagram(XSDGroupRef grpRef)
  {
    super(grpRef, false);
    QName qname = grpRef.getQName();
    label = (qname != null) ? qname.getFullName() : "group ???";
    subtitle = grpRef.getSubtitle();
    if ((grpRef.group != null) && (grpRef.group.compositor != null))
      body = new CompositorGlyph(grpRef.group.compositor);
  }


@Override
protected final
DiagramNode
  createLayout()
{
  Text lab = new Text(label);
  // The label is bold when selfOnly is set.
  lab.setFont(Font.font("Tahoma", (selfOnly) ? FontWeight.BOLD : FontWeight.NORMAL, 11));
  lab.setFill(DiagramStyles.BOLD_LABEL_FILL);
  lab.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
  lab.setBoundsType(TextBoundsType.LOGICAL);
  lab.setTextOrigin(VPos.TOP);

  final int boxLeft = 0;
  // The label is cut to maxBoxWidth minus 11, and the box is the text width plus 11 but never
  // below minBoxWidth. For example, text 60 px wide gives max(71, minBoxWidth).
  final int textMargin = 3 + 6 + 2;
  final int availableWidth = settings.maxBoxWidth - boxLeft - 11;

  Node labelNode = null;
  if (subtitle == null)
  {
    DiagramShapes.fitText(lab, availableWidth);
    labelNode = lab;
  }
  else
  {
    Text subtitleText = new Text(subtitle);
    subtitleText.setFont(Font.font("Tahoma", 10));
    subtitleText.setFill(DiagramStyles.LABEL_FILL);
    subtitleText.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);

    TruncatedText truncText = new TruncatedText(4.4);
    truncText.setLabel(lab);
    truncText.addText(subtitleText);
    truncText.truncateTo(availableWidth);
    labelNode = truncText;
  }
  labelNode.relocate(boxLeft + 4, 2);
  final int boxTop = 0;
  final int textWidth = (int) (labelNode.getBoundsInLocal().getWidth() + 0.5D);
  final int boxWidth =
    Math.max(
      textWidth + textMargin,
      settings.minBoxWidth);

  final int textHeight = (int) (labelNode.getBoundsInLocal().getHeight() + 0.5D);
  // The box height is the label height plus 8 px of vertical padding.
  final int boxHeight = textHeight + 1 + 5 + 2;

  Group g = new Group();

  final int shadowLeft = boxLeft + 3;
  final int shadowTop = boxTop + 3;

  Shape bottomShadow;
  // A group with maxOccurs above 1 gets a white rear frame offset by 3 px and added first so it
  // lies behind, and the bottom shadow follows that rear frame.
  if (maxOccurs > 1)
  {
    g.getChildren().addAll(
      DiagramShapes.createFilledFrame(shadowLeft, shadowTop, boxWidth, boxHeight, Color.WHITE),
      DiagramShapes.createRoundedFrame(shadowLeft, shadowTop, boxWidth, boxHeight, minOccurs == 0));
    bottomShadow = DiagramShapes.createBottomShadow(shadowLeft, shadowTop, boxWidth, boxHeight);
  }
  else
    bottomShadow = DiagramShapes.createBottomShadow(boxLeft, boxTop, boxWidth, boxHeight);

  g.getChildren().addAll(
    DiagramShapes.createFilledFrame(boxLeft, boxTop, boxWidth, boxHeight, Color.WHITE),
    DiagramShapes.createRoundedFrame(boxLeft, boxTop, boxWidth, boxHeight, minOccurs == 0),
    labelNode);

  DiagramNode lo = new DiagramNode(this, g);
  Bounds rootBnd = g.getLayoutBounds();
  lo.baseWidth = (int) (rootBnd.getWidth() + 0.5D);
  lo.baseHeight = (int) (rootBnd.getHeight() + 0.5D);
  lo.offsetX = (int) rootBnd.getMinX();
  // Anchor and connection point sit at the box's vertical middle, and the connection point is 1 px
  // past the right edge. For example, boxHeight 21 gives (21+1)/2 = 11.
  lo.offsetY = (int) rootBnd.getMinY() + (boxHeight + 1)/2;

  lo.connectX = (int) rootBnd.getMinX() + boxWidth + 1;
  lo.connectY = (int) rootBnd.getMinY() + (boxHeight + 1)/2;

  // The shadow is added after the bounds were read, so it does not count toward the node's size.
  g.getChildren().add(bottomShadow);

  lo.margin = 4;
  // The range label may replace the node's root, so the map rectangle and the text label come
  // after it and include it.
  addOccurrenceLabel(lo);

  lo.createRect();
  lo.layoutTextIfSupported(4);

  return lo;
}


@Override
protected final
DiagramNode
  createAltLayout()
{
  DiagramNode lo = (body == null) ? getLayout() : new GroupConnector(this);

  // For selfOnly, the text is rewrapped to the node's extent, or to maxTextWidth when that is
  // wider and wrapping is on.
  if (selfOnly)
  {
    int width = lo.getExtent();

    if (settings.wrapText)
      width = Math.max(width, settings.maxTextWidth);

    lo.resizeText(width);
  }

  return lo;
}

}
