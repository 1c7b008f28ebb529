package xyz.sellevia.xml.xsd;

import java.util.Iterator;
import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;

/**
 * Child list box.
 */
final class ChildListBox extends DiagramNode
{
   /** List of child elements. */
   private List children2;
   /** Number of elements in the list. */
   private int childCount;

   /**
    * Constructor.
    */
   ChildListBox(XSDComponentRenderer cl, List l)
   {
      //---Attach child elements array
      super(cl);
      children2 = l;
      // A null list is treated as empty.
      childCount = l == null ? 0 : l.size();
      //---Attach the owner fragment
      DiagramNode parent = cl.getLayout();
      // The owner fragment is added first. It is then moved left of the children so its connector
      // meets the first child.
      addChild(parent);
      int z0, z2;
      z0 = z2 = 0;

      //---Vertical position of the next child element
      int h_ = 0;
      //---Horizontal span the layout takes
      int hs = 0;
      //---Width of the child elements
      int w_ = 0;

      int h = 0;
      //---Handle child elements layout
      if(childCount > 0)
      {
         //---Get owner Y-position
         DiagramNode item = (DiagramNode)l.get(0);
         // The owner is aligned vertically with the first child.
         z0 = item.getAbsoluteY();

         //---Determine middle connector X-position
         int y = (int)parent.root.getLayoutBounds().getMaxX() - parent.connectX;
         y += 1+8;
         h = y;
         //---Handle single child list
         if(childCount == 1)
         {
            item.moveTo(0, 0);
            addChild(item);

            //---Check that the allocated area in enough
            w_ = item.baseWidth;
            z2 = item.baseHeight;
            //---Check that there is enough horizontal space
            hs = item.getExtent();
            //---Handle child element layout
            h = -Math.max(h, 17);
         }
         //---Handle longer lists
         else
         {
            //---Set left margin
            int x = 32;
            // With several children, the owner moves at least 32 px left, or h + 15. This leaves
            // room for the elbow trunk at x = -14.
            h = -Math.max(x, h + 1 + 14);
            h_ = 0;
            // Children stack from y = 0 with 12 px gaps. z2 is their total height without the
            // trailing gap.
            for(Iterator i = l.iterator(); i.hasNext(); /**/)
            {
               //---Fetch next layout
               item = (DiagramNode)i.next();
               //---Set allocated area position
               item.moveTo(0, h_);
               addChild(item);

               //---Check that the allocated area in enough
               w_ = Math.max(w_, item.baseWidth);
               //---Check that there is enough horizontal space
               hs = Math.max(hs, item.getExtent());

               //---Add the vertical gap between elements
               if(z2 > 0)
                  z2 += 12;

               //---Set position for the next element
               z2 += item.baseHeight;
               h_ += item.baseHeight;
               h_ += 12;
            }
         }

         //---Place node at the proper location
         parent.moveTo(h - parent.getRelativeConnectX(), z0 - parent.getRelativeConnectY());
      }
      else
         parent.moveTo(0, 0);

      //---Determine the size of the composite area
      //---Account for the position of the child containers
      Bounds totalBounds = root.getLayoutBounds();
      if(w_ > 0)
      {
         // baseWidth is measured from the group's leftmost bound. extraWidth is the span beyond
         // the widest child.
         baseWidth = w_ - (int)totalBounds.getMinX();
         margin = hs-w_;
      }
      else
      {
         baseWidth = parent.baseWidth;
         margin = parent.margin;
      }
      //---Determine the factual element height.
      int bottomY = parent.getTop() + parent.baseHeight;
      // The height covers whichever is lower, the owner's bottom or the children's stack.
      baseHeight = Math.max(bottomY, z2) - (int)totalBounds.getMinY();
      //---Set offset coordinates
      offsetX = parent.getAbsoluteX();
      offsetY = parent.getAbsoluteY();
   }

   @Override
   final void resizeText(int targetWidth)
   {
      DiagramNode parent = source.getLayout();
      int h = 0;
      int h_ = 0;
      int hs = 0;
      int w_ = 0;
      //---Cumulative height of the child elements
      int z2 = 0;

      //---Handle child elements layout
      if(childCount > 0)
      {
         //---Get owner target width
         int span = parent.getExtent();
         // The owner is resized to its own span before its bounds are read.
         parent.resizeText(span);

         // Children get the target width plus the owner's depth.
         int sw = targetWidth + parent.getRelativeConnectX();
         //---Determine the reference item
         DiagramNode item = (DiagramNode)children2.get(0);
         // The first child is resized first because its Y position sets the owner's alignment.
         item.resizeText(sw);
         Shape lineShape = null;

         int z0 = item.getAbsoluteY();
         //---Determine middle connector X-position
         int y = (int)parent.root.getLayoutBounds().getMaxX() - parent.connectX;
         y += 1+8;
         h = y;
         //---Handle single child list
         if(childCount == 1)
         {
            //---Check that the allocated area in enough
            w_ = item.baseWidth;
            z2 = item.baseHeight;
            //---Check that there is enough horizontal space
            hs = item.getExtent();

            h = -Math.max(h, 17);
            Line line = new Line(h, z0, item.getAbsoluteX(), z0);
            // Kind 1 is dotted 2/4. Kind 2 is dashed 17/7 and drawn separately in emphasisFill.
            // Other kinds are solid.
            switch(item.kind)
            {
               case 1:
                  //--Draw the connector line
                  line.getStrokeDashArray().addAll(new Double[]{2.0, 4.0});
                  // A union of a line with itself turns the stroke into a filled shape, which is
                  // later filled with lineFill.
                  lineShape = Shape.union(line, line);
                  break;
               case 2:
                  //--Draw the connector line
                  line.setStrokeWidth(1);
                  line.getStrokeDashArray().addAll(new Double[]{17.0, 7.0});
                  line.setStrokeDashOffset(17-8);

                  // The emphasized connector is added alone and kept out of lineShape, so it keeps
                  // its own fill.
                  Shape shape = Shape.union(line, line);
                  shape.setFill(DiagramStyles.LABEL_FILL);
                  shape.setSmooth(false);
                  root.getChildren().add(shape);
                  break;
               default:
                  //--Draw the connector line
                  lineShape = Shape.union(line, line);
                  break;
            }
         }
         else
         {
            //---Set left margin
            int x = 32;
            h = -Math.max(x, h + 1 + 14);
            h_ = 0;
            int h1 = 0;
            int h2 = 0;
            h1 = h;
            Line[] lines = new Line[3];
            for(Iterator i = children2.iterator(); i.hasNext(); /**/)
            {
               //---Fetch next layout
               DiagramNode item_ = (DiagramNode)i.next();
               // The first child is not re-placed. It stays where the constructor put it and has
               // already been resized.
               if(item_ != item)
               {
                  item_.moveTo(0, h_);
                  item_.resizeText(sw);
               }

               //---Check that the allocated area in enough
               w_ = Math.max(w_, item_.baseWidth);
               //---Check that there is enough horizontal space
               hs = Math.max(hs, item_.getExtent());

               //---Add the vertical gap between elements
               if(z2 > 0)
                  z2 += 12;

               //---Set position for the next element
               z2 += item_.baseHeight;
               //---Create elbow shape
               h2 = item_.getAbsoluteY();
               // Each elbow runs from the owner's connector to x = -14, down to the child's Y,
               // then across to the child.
               lines[0] = new Line(-14, z0, h1+1, z0);
               lines[1] = new Line(-14, z0, -14, h2);
               lines[2] = new Line(-14, h2, item_.getAbsoluteX(), h2);
               boolean disabled = false;
               switch(item_.kind)
               {
                  case 1:
                     disabled = true;
                     break;
                  case 2:
                     lines[2].setStrokeWidth(1);
                     lines[2].getStrokeDashArray().addAll(new Double[]{17.0, 7.0});
                     lines[2].setStrokeDashOffset(17-8);

                     Shape shape = Shape.union(lines[2], lines[2]);
                     shape.setFill(DiagramStyles.LABEL_FILL);
                     shape.setSmooth(false);
                     root.getChildren().add(shape);
                     // The emphasized segment is already added, so clearing it makes the loop
                     // below skip it.
                     lines[2] = null;
                     break;
                  default:
                     break;
               }
               for(int il = 0; il < 3; il++)
               {
                  Line line = lines[il];
                  if(line == null)
                     continue;
                  line.setStrokeWidth(1);
                  if(disabled)
                     line.getStrokeDashArray().addAll(new Double[]{2.0, 4.0});
                  lineShape = lineShape == null ? line : Shape.union(lineShape, line);
               }
               h_ += item_.baseHeight;
               h_ += 12;
            }
         }

         // lineShape is still null when the only child is kind 2.
         if(lineShape != null)
         {
            lineShape.setFill(DiagramStyles.DEFAULT_TEXT_FILL);
            lineShape.setSmooth(false);
            root.getChildren().add(lineShape);
         }

         //---Place node at the proper location
         parent.moveTo(h - parent.getRelativeConnectX(), z0 - parent.getRelativeConnectY());
      }
      else
         parent.resizeText(targetWidth);

      //---Determine the size of the composite area
      //---Account for the position of the child containers
      Bounds totalBounds = root.getLayoutBounds();
      if(w_ > 0)
      {
         baseWidth = w_ - (int)totalBounds.getMinX();
         margin = hs - w_;
      }
      else
      {
         baseWidth = parent.baseWidth;
         margin = parent.margin;
      }
      //---Determine the factual element height.
      int bottomY = parent.getTop() + parent.baseHeight;
      baseHeight = Math.max(bottomY, z2) - (int)totalBounds.getMinY();
      //---Set offset coordinates
      offsetX = parent.getAbsoluteX();
      offsetY = parent.getAbsoluteY();
   }
}
