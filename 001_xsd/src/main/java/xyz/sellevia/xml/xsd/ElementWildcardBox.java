/*
 * Builds the diagram box for an element wildcard: the word "any" followed by the wildcard's
 * namespaces, truncated to fit a width limit. The constructor copies the three namespace arrays
 * from the wildcard, and createLayout reads them later. Included namespaces are shown in bold,
 * while excluded and forbidden ones are bold and struck through. createLayout then sizes a white
 * frame around the text, adds a back box and shadow when more than one occurrence is allowed, and
 * records the node's size, offsets and connection point before adding the occurrence label and
 * area rectangle.
 */
package xyz.sellevia.xml.xsd;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Shape;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

/**
 * Wildcard frame.
 */
final class ElementWildcardBox extends Occurrence
{
   /** Included namespaces. */
   private String[] includedNamespaces;
   /** Excluded namespaces. */
   private String[] excludedNamespaces;
   /** Forbidden namespaces. */
   private String[] forbiddenNamespaces;

   /**
    * Constructor.
    */
   ElementWildcardBox(XSDElementWildcard wildcard)
   {
      //---Superclass initialization
      super(wildcard, false);
      //---Initialize internal state
      includedNamespaces = wildcard.namespaces;
      excludedNamespaces = wildcard.excludedNamespaces;
      forbiddenNamespaces = wildcard.otherNamespaces;
   }

   @Override
   protected final DiagramNode createLayout()
   {
      Group g = new Group();
      int lh;

      //---Create text fragment
      int lw = Math.max(settings.maxBoxWidth, 45+2) - 10 + 1 - 1;

      // Labels are truncated to lw, which is maxBoxWidth less 10 but never below 37; with
      // maxBoxWidth 200 that gives 190.
      TruncatedText tt = new TruncatedText(4.4);
      Text text;
      text = new Text("any");
      text.setFont(Font.font("Tahoma", 11));
      text.setFill(DiagramStyles.LABEL_FILL);
      text.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
      tt.addText(text);

      String ns;
      //---Report included namespaces
      if(includedNamespaces != null)
      {
         for(String nsl : includedNamespaces)
         {
            ns = nsl;
            text = new Text(ns);
            text.setFont(Font.font("Tahoma", FontWeight.BOLD, 11));
            text.setFill(DiagramStyles.BOLD_LABEL_FILL);
            text.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
            tt.setLabel(text);
            // A true result from truncateTo ends this list, and each later list runs only while
            // isTruncated() is still false.
            if(tt.truncateTo(lw)) break;
         }
      }
      //---Report excluded namespaces
      if(excludedNamespaces != null && !tt.isTruncated())
      {
         for(String nsl : excludedNamespaces)
         {
            ns = nsl;
            text = new Text(ns);
            text.setFont(Font.font("Tahoma", FontWeight.BOLD, 11));
            text.setFill(DiagramStyles.BOLD_LABEL_FILL);
            text.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
            // Excluded namespaces differ from included ones only by the strikethrough.
            text.setStrikethrough(true);
            tt.setLabel(text);
            if(tt.truncateTo(lw)) break;
         }
      }
      //---Report forbidden namespaces
      if(forbiddenNamespaces != null && !tt.isTruncated())
      {
         for(String nsl : forbiddenNamespaces)
         {
            ns = nsl;
            text = new Text(ns);
            text.setFont(Font.font("Tahoma", FontWeight.BOLD, 11));
            text.setFill(DiagramStyles.BOLD_LABEL_FILL);
            text.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
            text.setStrikethrough(true);
            tt.setLabel(text);
            if(tt.truncateTo(lw)) break;
         }
      }

      //---Position text fragment
      tt.relocate(1+3, 1+1);
      // Box width is the rounded text width plus 10, never under 47; for example, 60.4 px of text
      // gives 70. Box height is the rounded text height plus 8.
      lw = (int)(tt.getBoundsInLocal().getWidth() + 0.5) + 3 + 5 + 2;
      lw = Math.max(lw, 45+2);
      lh = (int)(tt.getBoundsInLocal().getHeight() + 0.5) + 1 + 5 + 2;

      //---Prepare shadow
      Shape shadowShape;
      // For repeated wildcards, a second frame offset by 3 px is added before the main box so that
      // it is drawn behind it, and the shadow follows that back box.
      if(maxOccurs > 1)
      {
         //---Draw the back box
         g.getChildren().addAll(DiagramShapes.createFilledFrame(3, 3, lw, lh, Color.WHITE),
                                DiagramShapes.createBox(3, 3, lw, lh, minOccurs == 0));
         //---Shadow of the back box
         shadowShape = DiagramShapes.createDropShadow(3, 3, lw, lh);
      }
      else
      {
         shadowShape = DiagramShapes.createDropShadow(0, 0, lw, lh);
      }

      //---Draw the actual box and add the text fragment
      g.getChildren().addAll(DiagramShapes.createFilledFrame(0, 0, lw, lh, Color.WHITE),
                             DiagramShapes.createBox(0, 0, lw, lh, minOccurs == 0), tt);

      DiagramNode node = new DiagramNode(this, g);

      //---Set node geometry
      Bounds bnd_ = g.getLayoutBounds();
      // Size is measured before the shadow is added, so baseWidth and baseHeight cover only the
      // frames and text.
      node.baseWidth = (int)(bnd_.getWidth() + 0.5);
      node.baseHeight = (int)(bnd_.getHeight() + 0.5);
      node.offsetX = (int)bnd_.getMinX();
      // Offset and connection Y both sit at mid-height, so lh 22 gives 11; connectX is the right
      // edge, lw + 1.
      node.offsetY = (int)bnd_.getMinY() + (lh+1)/2;
      node.connectX = (int)bnd_.getMinX() + lw + 1;
      node.connectY = (int)bnd_.getMinY() + (lh+1)/2;

      //---Add shadow
      g.getChildren().add(shadowShape);

      //---Set extra width
      int extra = 3+1;
      // Margin 4 accounts for the shadow and back-box extent that was left out of baseWidth.
      node.margin = extra;

      //---Append number of occurrences
      addOccurrenceLabel(node);

      //---Prepare area definitions
      node.createRect();

      //---Compute text metrics
      node.layoutTextIfSupported(4);
      return node;
   }
}
