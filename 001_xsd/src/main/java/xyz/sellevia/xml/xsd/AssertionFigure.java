/*
 * Draws an assertion's test expression as a bold label inside a box with a drop shadow for the
 * schema diagram. The constructor normalizes the text once, and createLayout measures that text to
 * size the box, clamping it between the settings' minimum and maximum widths.
 */
package xyz.sellevia.xml.xsd;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.util.StringUtil;

public final class AssertionFigure extends XSDComponentRenderer 
  implements DiagramItem
{

  private String text;
  
  AssertionFigure(XSDAssertion assertion)
  {
    super(assertion);
    this.text = assertion.test;
    
    if (this.text != null)
    {
      this.text = StringUtil.collapseWhitespace(this.text);
      this.text = StringUtil.trimWhitespace(this.text);
    }
    
    // A null or blank test, including one that is blank only after the whitespace cleanup, is
    // shown as the placeholder.
    if (StringUtil.isBlank(this.text))
      this.text = "???"; // missed predicate
  }

  /**
   * @see xyz.sellevia.xml.xsd.XSDComponentRenderer#createLayout()
   */
  @Override
  protected final DiagramNode createLayout()
  {
    Group root = new Group();
  
    Text txt = new Text(this.text);
    txt.setFont(Font.font("Tahoma", FontWeight.BOLD, 11));
    txt.setFill(DiagramStyles.BOLD_LABEL_FILL);
    txt.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
    txt.setBoundsType(TextBoundsType.LOGICAL);
    txt.setTextOrigin(VPos.TOP);
    txt.relocate(9, 4);
    
    // Adding 0.5 before the int cast rounds the non-negative size to the nearest pixel; the 18 is
    // 9 px of padding on each side, matching the text's x offset of 9, so a 100.3 px wide text
    // gives a width of 118.
    int textW = (int) (txt.getBoundsInLocal().getWidth() + 0.5);
    int width = textW + 18;
    int textH = (int) (txt.getBoundsInLocal().getHeight() - 2 + 0.5);
    int height =  textH + 10;
    width = Math.max(width, this.settings.minWidth);
      
    // Only when even the clamped width exceeds the maximum is the text cut down, and the width is
    // then recomputed from the fitted text plus the same 18 px.
    if (width > this.settings.maxWidth)
    {
      int maxTextW = this.settings.maxWidth - 18;
      width = DiagramShapes.fitTextToWidth(txt, maxTextW, 10) + 18;
    }

    root.getChildren().addAll(
      DiagramShapes.createBox(0, 0, width, height, false), txt);
  
    DiagramNode figure = new DiagramNode(this, root);
    Bounds bounds = root.getLayoutBounds();
    figure.baseWidth = (int) (bounds.getWidth() + 0.5);
    figure.baseHeight = (int) (bounds.getHeight() + 0.5);
  
    // The shadow is added after baseWidth and baseHeight are read, so it does not count toward the
    // node's measured size.
    Node shadow = DiagramShapes.createDropShadow(0, 0, width, height);
    root.getChildren().add(shadow);
    figure.margin = 4;
    figure.createRect();
    figure.layoutTextIfSupported(4);
  
    return figure;
  }
  
}
