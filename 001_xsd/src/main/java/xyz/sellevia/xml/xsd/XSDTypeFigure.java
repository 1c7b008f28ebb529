/*
 * Renders an XSDType as a diagram node: a white box with cut right corners, a one-pixel outline
 * and a four-pixel shadow, labelled with the type name and, when set, its derivation. The
 * constructor copies the name, derivation, simple-content state and abstract state from the type.
 * createLayout turns these into JavaFX shapes and sizes the node from their bounds.
 * createAltLayout instead builds a content view that lays out attributes, particle, assertions and
 * base type as child blocks.
 */
package xyz.sellevia.xml.xsd;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.util.CollectionUtil;
import xyz.sellevia.xml.QName;

/**
 * XSD type representation.
 */
final class XSDTypeFigure extends XSDComponentRenderer
{
  
  /**
   * label stays null for an anonymous type; detail holds the derivation string, which may be null.
   */
  private String label = null, detail;
  private XSDType type;
  private boolean showBadge, abstractFlag = false;
  
  XSDTypeFigure(XSDType type, boolean selfOnly)
  {
    super(type, selfOnly);
    
    this.type = type;
    QName qname = type.getQName();
    // A self-only figure shows just the local name; any other figure shows the full name.
    if (qname != null)
      this.label = selfOnly ? qname.getLocalName() : qname.getFullName();
    this.detail = type.derivation;
    // The badge icon is drawn only for simple-content types.
    this.showBadge = type.isSimpleContent();
    this.abstractFlag = type.abstractFlag;
  }

  /**
   * @see xyz.sellevia.xml.xsd.XSDComponentRenderer#createLayout()
   */
  @Override
  protected final DiagramNode createLayout()
  {
    Group root = new Group();
    
    int textX = 8;
    Text text1 = new Text(this.label != null? this.label : "anonymous");
    text1.setFont(Font.font("Tahoma", this.selfOnly?
      FontWeight.BOLD : FontWeight.NORMAL, 11));
    text1.setFill(DiagramStyles.BOLD_LABEL_FILL);
    text1.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
    text1.setBoundsType(TextBoundsType.LOGICAL);
    text1.setTextOrigin(VPos.TOP);
    
    // Abstract and anonymous types are drawn in italic, and their text starts 2 px further right,
    // at x 10 instead of 8.
    if (this.abstractFlag || this.label == null)
    {
      DiagramShapes.applyItalic(text1);
      textX += 2;
    }
    
    Node name, detail; // label nodes
    // Labels may use the maximum width less 18 px, the horizontal padding that is added back
    // below.
    int maxLabelWidth = this.settings.maxWidth - 18;
    if (this.detail != null)
    {
      detail = new Text(this.detail);
      ((Text)detail).setFont(Font.font("Tahoma", 10));
      ((Text)detail).setFill(DiagramStyles.LABEL_FILL);
      ((Text)detail).setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
      // With a derivation, the name and the detail go into one TruncatedText that is cut to fit
      // the width; without one, the single name Text is fitted directly.
      TruncatedText labels = new TruncatedText(4.4);
      labels.setLabel(text1);
      labels.addText((Text)detail);
      labels.truncateTo(maxLabelWidth);
      name = labels;
    }
    else  // 1 line label
    {
      DiagramShapes.fitText(text1, maxLabelWidth);
      name = text1;
    }
  
    name.relocate(textX, 3);
    
    int nameWidth = (int) (name.getBoundsInLocal().getWidth() + 0.5);
    // Width is the label width plus 18 px of padding, but at least the minimum width, so an 80 px
    // label gives 98; height adds 9 px to the text height.
    int width = Math.max(nameWidth + 7 + 9 + 2, this.settings.minWidth);
    int textH = (int) (name.getBoundsInLocal().getHeight() + 0.5);
    int height = textH + 2 + 5 + 2;
    
    // white fill
    Shape outline = outlineShape(0, 0, width, height);
    int fillW = width - 1, fillH = height - 1;
    // The fill polygon uses the same width-1 and height-1 corners as outlineShape, with 5 px cuts
    // at the top-right and bottom-right; its union with the outline lines gives a white shape
    // covering both the interior and the border pixels.
    Polygon polygon = new Polygon();
    polygon.getPoints().addAll(new Double[] {
      0.0, (double)(fillH), 0.0, 0.0,
      (double)(fillW - 5), 0.0,
      (double)(fillW), 5.0,
      (double)(fillW), (double)(fillH - 5),
      (double)(fillW - 5), (double)(fillH) });
    polygon.setStrokeWidth(0);
    polygon.setStrokeType(StrokeType.INSIDE);
    Shape background = Shape.union(polygon, outline);
    background.setFill(Color.WHITE);
    background.setSmooth(false);
    
    // Order in the group sets the drawing order: background first, then outline, then label, so
    // the label is never covered.
    root.getChildren().addAll(new Node[] {
      background, outlineShape(0, 0, width, height), name
    });
    
    if (this.showBadge)
    {
      Shape icon = DiagramShapes.createLinesIcon(2, 2);
      root.getChildren().add(icon);
    }
    
    // Bounds are taken before the shadow is added, so the base size and offsets exclude it.
    DiagramNode figure = new DiagramNode(this, root);
    Bounds bounds = root.getLayoutBounds();
    figure.baseWidth = (int) (bounds.getWidth() + 0.5);
    figure.baseHeight = (int) (bounds.getHeight() + 0.5);
    figure.offsetX = (int) bounds.getMinX();
    // offsetY is the vertical middle of the box and connectX its right edge; for a 25 px high box
    // at minY 0, both offsetY and connectY are 13.
    figure.offsetY = (int) bounds.getMinY() + height / 2 + 1;
    figure.connectX = (int) bounds.getMinX() + width;
    figure.connectY = figure.offsetY;
    
    Shape shadow = shadowShape(0, 0, width, height);
    root.getChildren().add(shadow);
    figure.margin = 4;
    figure.createRect();
    figure.layoutTextIfSupported(4);

    return figure;
  }
  
  private static Shape outlineShape(int x, int y, int width, int height)
  {
    // Decrementing width and height puts the lines on the last pixel row and column inside the
    // box, so a 100 by 25 box draws its right edge at x 99.
    width--; height--;
    Shape shape = null;
    // Six lines: two 5 px diagonals cutting the right corners, top and bottom edges ending where
    // the diagonals start, the full left edge, and the right edge between the cuts; each +1
    // extends a segment end so the lines meet without gaps.
    Line lines[] = new Line[] {
      new Line(x + width, y + 5, x + width - 5, y),
      new Line(x + width, y + height - 5, x + width - 5, y + height),
      new Line(x, y, x + width - 5 + 1, y), 
      new Line(x, y + height, x + width - 5 + 1, y + height),
      new Line(x, y, x, y + height + 1),
      new Line(x + width, y + 5, x + width, y + height - 5 + 1) };

      
    for (int i = 0; i < 6; i++)
    {
      Line line = lines[i];
      line.setStrokeWidth(1);
      line.setStrokeLineCap(StrokeLineCap.BUTT);
      // Lines are merged with Shape.union into one shape, so a single fill paints the whole
      // outline.
      shape = shape == null ? line : Shape.union(shape, line);
    }
    
    shape.setFill(DiagramStyles.OUTLINE_FILL);
    shape.setSmooth(false);
    
    return shape;
  }
  
  private static Shape shadowShape(int x, int y, int width, int height)
  {
    // draws a shadow around a rectangle of given dimensions
    width--; height--;
    Shape shape = null;
    // Each pass, for i from 1 to 4, draws a bottom edge, a right edge and two thin diagonals along
    // the lower-right cut, all shifted i px down and right, giving a shadow 4 px deep.
    for (int j, i = 1; i <= 4; i++)
    {
      Line line1 = new Line(
        x + 4, y + height + i, 
        x + width - 5 + i, y + height + i);
      Line line2 = new Line(
        x + width + i, y + i + 5, 
        x + width + i, y + height - 5 + i);
      Line line3 = new Line(
        x + width - 5 + i, y + height - 1 + i,
        x + width - 1 + i, y + height - 5 + i);
      Line line4 = new Line(
        x + width - 5 + 1 + i, y + height - 1 + i,
        x + width + i, y + height - 5 + i);
        
      line1.setStrokeWidth(1);
      line2.setStrokeWidth(1);
      line3.setStrokeWidth(0.7);
      line4.setStrokeWidth(0.7);
      
      // On the first pass there is no shape yet, so line1 starts it; each later pass unions its
      // lines onto the shape built so far.
      j = (shape == null)?   0   : 1;
      Shape shape2 = (j == 0)? line1 : shape;
      Shape shape3 = (j == 0)? shape2 : Shape.union(shape2, line1);
      Shape shape4 = Shape.union(shape3, line2);
      Shape shape5 = Shape.union(shape4, line3);
      Shape shape6 = Shape.union(shape5, line4);
      
      shape = shape6;
    }
    
    shape.setFill(DiagramStyles.SILVER_FILL);
    shape.setSmooth(false);
    
    return shape;
  }
  
  /**
   * Returns the node from getLayout, not the content view that createAltLayout builds.
   */
  @Override
  public final DiagramNode create()
  {
    return this.getLayout();
  }

  /**
   * Adds an attribute block, then either a group-reference diagram or a compositor glyph (the
   * group reference wins when both are set), then the own assertions, each only when present.
   */
  @Override
  final DiagramNode createAltLayout()
  {
    TypeContentBox typeBox = null ;
    List list = new ArrayList();
    
    if (!CollectionUtil.isEmpty(this.type.attrList))
      list.add(new AttributesBlock(this.kit, this.type.attrList));
    
    // render particle
    if (this.type.groupRef != null)
      list.add(new GroupDiagram(this.type.groupRef));
    else if (this.type.compositor != null)
      list.add(new CompositorGlyph(this.type.compositor));
    
    // render own assertions
    if (!CollectionUtil.isEmpty(this.type.ownAssertions))
      list.add(new AssertionList(this.kit, "assertions", 
        this.type.ownAssertions));
    
    // render base type
    if (this.type.baseType != null)
    {
      // The base-type box also carries this type's derivation, facets and inherited assertions,
      // and is marked multiple when other blocks sit beside it.
      TypeContentBox base = new TypeContentBox(this.type.baseType, this.type.typeName(), 
        this.type.derivation, this.type.facets, this.type.inheritedAssertions);
      base.setMultiple(!list.isEmpty());
      typeBox = base;
    }
    
    // place the children
    List branches = new ArrayList();
    // With no base type and no blocks, branches stays empty and the ChildListBox gets no branch.
    if (typeBox != null || !list.isEmpty())
      branches.add(new BranchLayout(this.settings, typeBox, list));
    DiagramNode figure = new ChildListBox(this, branches);
    // A self-only figure may be widened to the configured minimum root width; the box is never
    // narrowed.
    if (this.selfOnly)
    {
      int boxWidth = figure.baseWidth;
      if (this.settings.useMinRootWidth)
        boxWidth = Math.max(boxWidth, this.settings.minRootWidth);
      figure.baseWidth = boxWidth;
    }
    return figure;
  }
  
}
