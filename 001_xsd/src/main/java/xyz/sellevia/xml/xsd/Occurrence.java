/*
 * Base for renderers that carry an occurrence range. It parses minOccurs and maxOccurs from
 * strings and can write a range such as 1..5 beneath a node's shape; components without occurrence
 * attributes default to 1..1.
 */
package xyz.sellevia.xml.xsd;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.util.StringUtil;

abstract class
Occurrence
  extends XSDComponentRenderer
{
   int minOccurs;
   int maxOccurs;


   Occurrence(OccurrenceComponent src, boolean showDefault)
   {
     super(src, showDefault);
     minOccurs = parseOccurs(src.minOccurs, false);
     maxOccurs = parseOccurs(src.maxOccurs, true);
   }


  Occurrence(XSDComponent cmp, boolean showDefault)
  {
    super(cmp, showDefault);
    minOccurs = 1;
    maxOccurs = 1;
  }


  /**
   * Missing or non-numeric text gives 1. "unbounded" gives Integer.MAX_VALUE only for a maximum
   * and 1 for a minimum, so "3" gives 3 and "x" gives 1.
   */
  private static
  int
    parseOccurs(String str, boolean unbounded)
  {
    int occ = 1;

    if (StringUtil.hasText(str))
    {
      if (str.equals("unbounded"))
      {
        if (unbounded)
          occ = Integer.MAX_VALUE;
      }
      else
      {
        try
        {
          occ = Integer.parseInt(str);
        }
        catch (NumberFormatException nfx) {}
      }
    }

    return occ;
  }


  void
    copyFrom(Occurrence src)
  {
    minOccurs = src.minOccurs;
    maxOccurs = src.maxOccurs;
  }


  final
  void
    addOccurrenceLabel(DiagramNode sourceNode)
  {
    // Skipped for 1..1 and 0..1. Every other range is written, with Integer.MAX_VALUE shown as the
    // infinity sign.
    if ((minOccurs > 1) || (maxOccurs != 1))
    {
      sourceNode.moveTo(0, 0);

      StringBuffer text = new StringBuffer();
      text.append(String.valueOf(minOccurs));
      text.append("..");
      if (maxOccurs == Integer.MAX_VALUE)
        text.append('\u221E');

      else
        text.append(String.valueOf(maxOccurs));

      Text occurText = new Text(text.toString());
      occurText.setFont(Font.font("Tahoma", 10));
      occurText.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
      occurText.setBoundsType(TextBoundsType.VISUAL);
      occurText.setTextOrigin(VPos.TOP);
      final int textWidth = (int) (occurText.getBoundsInLocal().getWidth() + 0.5D);

      // The range is right-aligned 6 px left of the connection point and sits 2 px below the
      // node's current drawing.
      occurText.relocate(
        sourceNode.getConnectX() - textWidth - 6,
        (int) sourceNode.root.getBoundsInLocal().getHeight() + 2);

      // The node's root becomes a new group holding the old root and the range, and the base
      // height is the combined height less 2 px.
      Group g = new Group();
      g.getChildren().addAll(sourceNode.root, occurText);
      Bounds rootBnd = g.getBoundsInLocal();
      sourceNode.root = g;
      sourceNode.baseHeight = (int) (rootBnd.getHeight() + 0.5D) - 2;
    }
  }

}
