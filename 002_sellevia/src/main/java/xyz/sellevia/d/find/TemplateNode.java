/*
 * A Swing tree node for the found-locations tree; it either wraps one template node or, through
 * the empty constructor, serves as the unlabeled root. The wrapping constructor builds the display
 * label from the template key and match count. It also derives a shortened prefix comment and, for
 * properties, a shortened value text. TemplateTree fills the fields and TemplateTreeRenderer reads
 * them directly.
 */
package xyz.sellevia.d.find;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.Property;

/*
 * A node of the found locations tree.
 */

final class TemplateNode extends DefaultMutableTreeNode
{
  //------------------------------------------------------------------------------------------------------------------

  private String label;

  /**
   * Holds " -- " plus the cleaned prefix, cut to 150 characters. It stays null when the prefix is
   * empty, which hides the renderer's name label.
   */
  String comment = null;
  String valueText = null;

  /**
   * This is null only for the root built by the empty constructor. The renderer and context menu
   * use that null to recognize the root.
   */
  xyz.sellevia.api.template.TemplateNode template = null;
  /**
   * The match items are set only on the node created first for a match, that is, the matched node
   * itself. Ancestors built on the same walk get null.
   */
  Vector locations = null;

  /**
   * The flag is set on the node reached first for each match. The renderer paints such nodes red.
   */
  boolean highlighted;

  //------------------------------------------------------------------------------------------------------------------

  TemplateNode()
  {
  }

  /**
   * The label is the key, with the count in parentheses when it is above 1. For example, key
   * "body" with count 3 gives "body (3)", while counts of 0 or 1 show the bare key.
   */
  TemplateNode(xyz.sellevia.api.template.TemplateNode t, Vector locationVector, int count)
  {
    this.template = t;
    this.locations = locationVector;

    label = t.getKey();
    if(count > 1)
      label = StringUtil.formatArgs("%1% (%2%)", label, String.valueOf(count));

    {
      String pt = t.getPrefix();
      if(StringUtil.isNotEmpty(pt))
      {
        final StringBuffer buf = new StringBuffer();
        buf.append(" -- ");
        pt = StringUtil.cleanText(pt);

        // Text longer than 150 characters keeps its first 150 and gets "..." added. A
        // 200-character prefix therefore shows 150 characters plus the ellipsis.
        if(pt.length() > 150)
          buf.append(pt.substring(0, 150)).append("...");
        else
          buf.append(pt);

        comment = buf.toString();
      }
    }

    // fetch standard property text value...
    if(t instanceof Property)
    {
      final StringBuffer buf = new StringBuffer();
      buf.append("= ");

      // For Property nodes the displayed value comes from toString. It is cleaned and cut to 150
      // characters like the prefix.
      String text = t.toString();
      text = StringUtil.cleanText(text);

      if(text.length() > 150)
        buf.append(text.substring(0, 150)).append("...");
      else
        buf.append(text);

      valueText = buf.toString();
    }
  }

  //------------------------------------------------------------------------------------------------------------------

  final void setLabel(String label)
  {
    // The root, built without a template, gets its label only through this method.
    this.label = label;
  }

  @Override
  public final String toString()
  {
    return label;
  }

  //------------------------------------------------------------------------------------------------------------------
}
