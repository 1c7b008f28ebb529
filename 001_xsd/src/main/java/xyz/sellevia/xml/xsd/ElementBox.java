package xyz.sellevia.xml.xsd;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.api.generator.ImageAreaRect;

/**
 * Element box node.
 */
final class ElementBox extends DiagramNode
{
   /** Height of the topmost part of the element. */
   private int boxHeight;
   /** Height of the element before the child elements are appended. */
   private int bottomY;
   /** Layout for the owning element. */
   private XSDElementLayout owner;

   /**
    * Constructor.
    */
   ElementBox(XSDElementLayout layout)
   {
      //---Initialize
      super(layout);
      // The layout is kept in owner because resizeText and the connector code read its children,
      // childrenDeferred and kind later.
      owner = layout;

      //---Create the text node fragment
      int li, lw, lh;
      Text lt = new Text(layout.name);
      lt.setFont(Font.font("Tahoma", FontWeight.BOLD, 11));
      lt.setFill(DiagramStyles.BOLD_LABEL_FILL);
      lt.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
      lt.setBoundsType(TextBoundsType.LOGICAL);
      lt.setTextOrigin(VPos.TOP);
      Node node;
      li = 9;
      // The text may use settings.maxBoxWidth minus 18, which leaves 9 px on each side of the name.
      lw = settings.maxBoxWidth - 18;
      //---Handle names with a prefix
      if(layout.namespace != null)
      {
         // A prefixed name is shown as a regular-weight "prefix:" followed by the bold name, and
         // the pair is shortened as one unit.
         Text lt2 = new Text(layout.namespace + ":");
         lt2.setFont(Font.font("Tahoma", FontPosture.REGULAR, 11));
         lt2.setFill(DiagramStyles.LABEL_FILL);
         lt2.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
         TruncatedText tt = new TruncatedText();
         tt.addText(lt2);
         tt.setLabel(lt);
         tt.truncateTo(lw);
         node = tt;
      }
      else
      //---Handle names shown in italics
      if(layout.component.isDisplayedItalic())
      {
         DiagramShapes.applyItalic(lt);
         // Italic names start 4 px further right, at x = 13 instead of 9.
         li += 4;
         DiagramShapes.fitText(lt, lw);
         node = lt;
      }
      //---Handle plain names
      else
      {
         DiagramShapes.fitText(lt, lw);
         node = lt;
      }
      node.relocate(li, 4);
      double lw_ = node.getBoundsInLocal().getWidth();
      // Inner width is the rounded text width plus 9 px on the left and 7 px on the right, so 80.4
      // px of text gives 96. The floor settings.minBoxWidth - 2 keeps wf (lw + 2 border pixels) at
      // least settings.minBoxWidth.
      lw = (int)(lw_ + 0.5) + 9 + 7;
      lw = Math.max(lw, settings.minBoxWidth - 2);
      // Name row height is the rounded text height plus 7, with the text placed at y = 4.
      lh = (int)(node.getBoundsInLocal().getHeight() + 0.5) + 6 + 1;

      //---Compose the property list fragment
      int wf;
      int hf;
      PropertyTableLayout pt = null;
      if(layout.component.getProperties() != null)
      {
         pt = new PropertyTableLayout(settings, layout.component.getProperties(), lw, settings.maxBoxWidth - 2);
         // The table sits inside the 1 px border, directly below the name row.
         pt.moveTo(1, lh+1);
         wf = 1 + pt.baseWidth + 1;
         hf = lh + pt.baseHeight + 1;
         // The extra pixel is the bottom border, so boxHeight = hf + 1 in both branches.
         boxHeight = hf + 1;
      }
      //---Omit the property list
      else
      {
         wf = 1 + lw + 1;
         hf = lh + 1;
         boxHeight = hf + 1;
      }
      //---Draw the actual box
      Shape boxShape = makeFrame(0, 0, wf, boxHeight);
      //---Prepare shadow
      Shape shadowShape;
      int margin = 3;
      // When scale > 1, a second frame offset by 3 px goes behind the box and is added first. The
      // shadow then follows that back frame.
      if(layout.maxOccurs > 1)
      {
         Shape frameShape = makeFrame(margin, margin, wf, boxHeight);
         root.getChildren().add(frameShape);
         shadowShape = makeShadow(margin, margin, wf, boxHeight);
      }
      else
      {
         shadowShape = makeShadow(0, 0, wf, boxHeight);
      }
      //---Add the box and the text fragment
      root.getChildren().addAll(boxShape, node);
      //---Add the lower mark
      if(layout.hasComplexType)
      {
         Shape marker = DiagramShapes.createLinesIcon(2, (lh+1) - 1);
         root.getChildren().add(marker);
      }
      //---Add the upper mark
      if(layout.isReference)
      {
         Shape rect = DiagramShapes.createMarkerShape(2, 2);
         root.getChildren().add(rect);
      }
      //---Add the property list fragment
      if(pt != null)
         addChild(pt);
      // The size is read before the shadow is added, so baseWidth and height leave the shadow out.
      // Its width is reported through extraWidth instead.
      Bounds bnd = root.getLayoutBounds();
      lw_ = bnd.getWidth();
      baseWidth = (int)(lw_ + 0.5);
      double lh_ = bnd.getHeight();
      baseHeight = (int)(lh_ + 0.5);
      // With a property table, the image area covers only the name row plus one pixel. Otherwise
      // it covers the whole height.
      int liw = lh;
      if(pt != null) liw++;
      setOverlay(new ImageAreaRect(baseWidth, pt != null ? liw : baseHeight));

      //---Set offset coordinates
      offsetX = (int)bnd.getMinX();
      // This is the vertical middle of the box. For example, boxHeight 21 gives 11.
      offsetY = (int)bnd.getMinY() + (boxHeight+1)/2;
      //---Set connection coordinates
      connectX = (int)bnd.getMinX() + wf;
      // Connections attach at the right edge of the box, about halfway down.
      connectY = (int)bnd.getMinY() + boxHeight/2+1;

      //---Add shadow
      root.getChildren().add(shadowShape);

      //---Extra width taken by the shadow
      int extra = margin+1;
      // 4 px, which matches the four shadow lines drawn to the right of the box.
      this.margin = extra;

      //---Append number of occurrences
      layout.addOccurrenceLabel(this);

      //---Append child elements
      bottomY = baseHeight;
      if(layout.substitutes != null)
      {
         //---Compute text metrics
         layoutTextIfSupported(5);
         //---Layout child elements now unless deferred
         if(!layout.selfOnly)
            layoutChildren(this);
      }
      else
         layoutTextIfSupported(4);
   }

   @Override
   final void resizeText(int targetWidth)
   {
      super.resizeText(targetWidth);
      // Connectors are drawn only when the children were laid out in the constructor. Deferred
      // children are not connected here.
      if(owner.substitutes != null)
      {
         // The target width is moved into this group's coordinates by adding the group's minimum
         // X.
         if(!owner.selfOnly) drawConnectors(this, targetWidth + (int)root.getLayoutBounds().getMinX());
      }
   }

   /**
    * Return polygon to draw frame inside of the box.
    * @param originX the X-coordinate of the box origin
    * @param originY the Y-coordinate of the box origin
    * @param width the width of the box
    * @param height the height of the box
    * @return the created shape
    */
   private Shape makeFrame(int originX, int originY, int width, final int height)
   {
      Polygon polygon = new Polygon();
      polygon.getPoints().addAll(new Double[]{(double)originX, (double)originY + height,
                                              (double)originX, (double)originY,
                                              (double)originX + width, (double)originY,
                                              (double)originX + width, (double)originY + height});
      polygon.setFill(Color.WHITE);
      polygon.setStroke(DiagramStyles.FRAME_STROKE);
      polygon.setStrokeWidth(1);
      polygon.setStrokeLineCap(StrokeLineCap.BUTT);
      // An inside stroke keeps the border within width × height, so the layout bounds equal the
      // box.
      polygon.setStrokeType(StrokeType.INSIDE);
      polygon.setSmooth(false);
      // Kind 0 frames are dashed 3 on, 3 off, with a period of 6. The offset ties the dash phase
      // to half the height. For example, height 21 gives phase 10 and offset 1 - 4 = -3.
      if(owner.minOccurs == 0) {
         polygon.getStrokeDashArray().addAll(new Double[]{3.0, 3.0});
         int phase = height/2;
         polygon.setStrokeDashOffset(1 - (phase % 6));
      }
      return polygon;
   }

   /**
    * Draw shadow outside of the box
    * @param originX the X-coordinate of the box origin
    * @param originY the Y-coordinate of the box origin
    * @param width the width of the box
    * @param height the height of the box
    * @return the created shape
    */
   private static Shape makeShadow(int originX, int originY, int width, int height)
   {
      Shape shape = null;
      // Four 1 px lines run under the box and four to its right, each starting 4 px in from the
      // origin. Their union gives a single filled shape.
      for(int i = 1; i <= 4; i++) {
         //---Create horizontal line (at the bottom)
         Line line1 = new Line(originX+4, originY+height+i, originX+width+4, originY+height+i);
         //---Create vertical line (on the right)
         Line line2 = new Line(originX+width+i, originY+4, originX+width+i, originY+height);
         line1.setStrokeWidth(1);
         line2.setStrokeWidth(1);
         if(shape == null)
            shape = line1;
         else
            shape = Shape.union(shape, line1);
         //---Add both lines to the final shape
         shape = Shape.union(shape, line2);
      }
      // The union is a filled outline, so the color is set with fill rather than stroke.
      shape.setFill(DiagramStyles.SILVER_FILL);
      shape.setSmooth(false);
      return shape;
   }

   /**
    * Perform child elements layout and compute statistics.
    * @param node parameter of type {@link xyz.sellevia.xml.xsd.DiagramNode}
    */
   final void layoutChildren(DiagramNode node)
   {
      int x0 = 0;
      int y0 = 0;
      //---Vertical gap between elements
      int elementMark = 12;
      //---Leave room below the box
      y0 = bottomY + elementMark + 4;
      if(text != null)
         y0 = Math.max(y0, baseHeight + elementMark);
      //---Computing absolute positions for the parent container
      if(node != this)
      {
         x0 = getAbsoluteX();
         y0 = y0 + getTop();
         y0 = Math.max(y0, (int)node.root.getLayoutBounds().getMinY() + node.baseHeight + elementMark);
      }
      // Children are indented 5 px, which leaves room for the connector trunk at x0 + 1.
      x0 += 1 + 4;
      //---Height of the taken screen area
      int h_ = 0;
      //---Horizontal span the layout takes
      int hs = 0;
      //---Width of the child elements
      int w_ = 0;
      //---Append child elements to the 'list'
      DiagramNode lwb;
      // Children are stacked with a 12 px gap between them and none before the first one.
      for(XSDElementLayout l1 : (List<XSDElementLayout>)owner.substitutes) {
         //---Instantiate element fragment or attach existing fragment
         lwb = l1.getLayout();
         node.addChild(lwb);

         //---Check that the allocated area in enough
         w_ = Math.max(w_, lwb.baseWidth);
         //---Check that there is enough horizontal space
         hs = Math.max(hs, lwb.getExtent());

         //---Add the vertical gap between elements
         if(h_ > 0) h_ += elementMark;

         //---Set allocated area position
         lwb.setPosition(x0, y0+h_);
         h_ += lwb.baseHeight;
      }

      //---Grow the parent to enclose the child elements
      lwb = node;
      Bounds lb = lwb.root.getLayoutBounds();
      int eox = (int)lb.getMinX();
      //---Expand widths if necessary
      int ew = Math.max(lwb.baseWidth + lwb.margin, x0 + hs - eox);
      lwb.baseWidth = Math.max(lwb.baseWidth, x0 + w_ - eox);
      //---Determine the factual element height.
      lwb.baseHeight = Math.max(lwb.baseHeight, y0+h_ - (int)lb.getMinY());
      //---Add extra width
      lwb.margin = ew - lwb.baseWidth;
   }

   /**
    * Draw child element connectors.
    * @param node parameter of type {@link xyz.sellevia.xml.xsd.DiagramNode}
    */
   final void drawConnectors(DiagramNode node, final int lineWidth_)
   {
      int x0 = 0;
      int y0 = 0;
      //---Compute this element connector Y-coordinate
      int y1 = boxHeight + 2;
      //---Vertical gap between elements
      int elementMark = 12;
      y0 = bottomY + elementMark + 4;
      if(text != null)
      {
         double lh_ = text.getLayoutBounds().getHeight();
         // Here the rounded overlay height plus 5 is added to the start, rather than taken as a
         // maximum as in layoutChildren.
         y0 += (int)(lh_ + 0.5) + 5;
      }
      //---Compute absolute positions for the parent container
      if(node != this)
      {
         x0 = getAbsoluteX();
         y0 = y0 + getTop();
         y1 = y1 + getTop();
         // 9 + 3 is the same 12 px gap as elementMark.
         y0 = Math.max(y0, (int)node.root.getLayoutBounds().getMinY() + node.baseHeight + 9 + 3);
      }
      //---X-coordinate of the child elements
      int xs = x0 + 1 + 4;
      //---Height of the taken screen area
      int h_ = 0;
      //---Horizontal span the layout takes
      int hs = 0;
      //---Width of the child elements
      int w_ = 0;
      //---Maximum connector X-coordinate
      int lineWidth = lineWidth_;
      // Children get the width minus their 5 px indentation.
      lineWidth -= 1 + 4;
      //---Indicator for the use of the dashed line
      boolean customToolDemo = owner.minOccurs == 0;
      //---Draw end point marks and connecting lines
      Line line;
      Shape lineShape = null;
      //---Maximum vertical position of the item connectors
      int z2 = 0;
      //---Append child elements
      DiagramNode lwb;
      DiagramNode lwb2;
      for(XSDElementLayout l1 : (List<XSDElementLayout>)owner.substitutes) {
         lwb2 = l1.getLayout();

         //---Resize text
         lwb2.resizeText(lineWidth);

         //---Check that the allocated area in enough
         w_ = Math.max(w_, lwb2.baseWidth);
         //---Check that there is enough horizontal space
         hs = Math.max(hs, lwb2.getExtent());

         //---Add the vertical gap between elements
         if(h_ > 0) h_ += elementMark;

         //---Set allocated area position
         lwb2.setPosition(xs, y0+h_);
         h_ += lwb2.baseHeight;

         //---Get item connector position
         int z0 = lwb2.getAbsoluteX();
         int z2_ = lwb2.getAbsoluteY();
         // Each branch runs diagonally from 4 px up-left of the child's absolute position to that
         // position. z2 keeps the lowest branch start so the trunk ends there.
         int z1 = z0-1-3;
         int z3 = z2_-1-3;
         if(customToolDemo)
            line = new Line(z1-1, z3-1, z0-2, z2_-2);
         else
            line = new Line(z1, z3, z0, z2_);
         line.setStrokeWidth(1);
         line.setStrokeLineCap(StrokeLineCap.BUTT);
         if(lineShape == null)
            lineShape = line;
         else
            lineShape = Shape.union(lineShape, line);

         if(z2 < z3)
            z2 = z3;
      }
      //---Draw line for the parent container
      line = new Line(x0 + 1, y1, x0 + 1, z2);
      line.setStrokeWidth(1);
      line.setStrokeLineCap(StrokeLineCap.BUTT);
      if(customToolDemo)
         line.getStrokeDashArray().addAll(new Double[]{3.0, 3.0});
      lineShape = Shape.union(lineShape, line);
      //---Draw the mark under the start of the line
      Rectangle[] circles = new Rectangle[]{new Rectangle(x0 - 1, y1 + 2, 3, 2),
                                            new Rectangle(x0 - 2, y1 + 4, 5, 2)};
      for(int k = 0; k < 2; k++)
      {
         Rectangle circ = circles[k];
         circ.setStrokeWidth(0);
         circ.setStrokeType(StrokeType.INSIDE);
         lineShape = Shape.union(lineShape, circ);
      }

      lineShape.setFill(DiagramStyles.DEFAULT_TEXT_FILL);
      lineShape.setSmooth(false);
      node.root.getChildren().add(lineShape);

      //---Grow the parent to enclose the child elements
      lwb = node;
      Bounds lb = lwb.root.getLayoutBounds();
      int eox = (int)lb.getMinX();
      //---Expand widths if necessary
      int ew = Math.max(lwb.baseWidth + lwb.margin, xs + hs - eox);
      lwb.baseWidth = Math.max(lwb.baseWidth, xs + w_ - eox);
      //---Determine the factual element height.
      lwb.baseHeight = y0+h_ - (int)lb.getMinY();
      //---Add extra width
      lwb.margin = ew - lwb.baseWidth;
   }
}
