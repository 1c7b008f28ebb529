/*
 * Holds the editor's shared look: fonts, palette colors, icons loaded through the ButtonFactory,
 * and 13 ThemeStyle entries indexed by id, of which only the first gets explicit color strings.
 * The constructor also paints a 15 by 15 box icon on the panel color. getIcon chooses a node's
 * icon by kind. A template uses its mode, a stock section is matched by type against ITEM_TYPE_IDS
 * 1 to 6, another SectionElement uses the style for its kind, and any other TemplateElement uses
 * smallIcons by type. Any other node gets null.
 */
package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import xyz.sellevia.api.template.TemplateNode;
import xyz.sellevia.element.AbstractStockSection;
import xyz.sellevia.element.DocTemplate;
import xyz.sellevia.element.SectionElement;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.util.ButtonFactory;

public final class Theme {

  // fields
  ButtonFactory resources;
  Image background = null;

  /**
   * Font style 0 is java.awt.Font.PLAIN and 1 is Font.BOLD; the fonts below use the same codes.
   */
  public Font monoFont = new Font("Monospaced", 0x0, 12);
  public Icon condIcon;
  public Icon condDisabledIcon;
  public Icon breakIcon;
  public Icon breakDisabledIcon;
  public Icon moveUpIcon;
  public Icon moveDownIcon;
  Icon moveLeftIcon;
  Icon moveRightIcon;

  // palette
  Color panelColor = new Color(0xCCCCCC);
  Color whiteColor = new Color(0xFFFFFF);
  Color borderColor = new Color(0x666666);

  Font boldFont = new Font("Dialog", 0x1, 11);
  public Font plainFont = new Font("Dialog", 0x0, 11);

  Color textColor = new Color(0x6650A0);
  Color highlightColor = Color.white;
  Color lightColor = new Color(0xCCCCCC);
  Font titleFont = new Font("Verdana", 0x1, 10);
  Color darkTextColor = new Color(0x6650A0);
  Font smallTitleFont = new Font("Verdana", 0x1, 9);
  Color shadowColor = new Color(0xA58A70);
  Color gridColor = new Color(0x9990CC);
  Color selectionColor = new Color(0x999999);
  Color hoverColor = new Color(0xEEEEEE);
  Color menuColor = new Color(0xE8E6E6);
  Color dividerColor = new Color(0xB0B0B0);
  Color linkColor  = new Color(0xD6D6D6);
  Color commentColor = new Color(0x8E8E8E);
  
  Icon boxIcon;
 
  /**
   * Indexed directly by getStyle and by section kind in getIcon, so an index outside 0 to 12
   * throws ArrayIndexOutOfBoundsException.
   */
  private ThemeStyle styles[];

  // constructor
  public Theme(ButtonFactory resources) {
     this.resources = resources;

     condIcon = resources.getIcon("xyz/sellevia/icons/cond.gif");
     condDisabledIcon = resources.getIcon("xyz/sellevia/icons/cond-disabled.gif");
     breakIcon = resources.getIcon("xyz/sellevia/icons/break.gif");
     breakDisabledIcon = resources.getIcon("xyz/sellevia/icons/break-disabled.gif");
     moveUpIcon = resources.getIcon("xyz/sellevia/icons/move_up.gif");
     moveDownIcon = resources.getIcon("xyz/sellevia/icons/move_down.gif");
     moveLeftIcon = resources.getIcon("xyz/sellevia/icons/move_left.gif");
     moveRightIcon = resources.getIcon("xyz/sellevia/icons/move_right.gif");

     // Entries are created in id order, so each style's position in the array matches the id it is
     // given.
     styles = new ThemeStyle[] {
     	new ThemeStyle(this, 0, "#EECCEE", "#806080", "#4A314A"),
     	new ThemeStyle(this, 1),
     	new ThemeStyle(this, 2),
     	new ThemeStyle(this, 3),
     	new ThemeStyle(this, 4),
     	new ThemeStyle(this, 5),
     	new ThemeStyle(this, 6),
     	new ThemeStyle(this, 7),
     	new ThemeStyle(this, 8),
     	new ThemeStyle(this, 9),
     	new ThemeStyle(this, 10),
     	new ThemeStyle(this, 11),
     	new ThemeStyle(this, 12)
     };

      // draw the box icon
      Color back = panelColor;

      int width = 15;
      int height = 15;
      BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      g.setBackground(back);
      g.clearRect(0, 0, width, height);
      g.setColor(Color.white);
      // The white square is filled at 1..11 on each axis, and drawRect outlines it at 1..12. This
      // leaves the two right and bottom pixel rows of the 15-pixel image in the panel color.
      g.fillRect(1, 1, width-4, height-4);
      g.setColor(new Color(0x666666));
      g.drawRect(1, 1, width-4, height-4);
      boxIcon = new ImageIcon(image);
  }

   final ThemeStyle getStyle(int id) {
     return styles[id];
   }

  final Icon getSmallIcon(int type) {
    // The type indexes smallIcons directly, so it must lie within that array; getIcon uses this
    // method for plain template elements.
    return resources.getIcon(IconPaths.smallIcons[type]);
   }

   public final Icon getIcon(TemplateNode node) {
     Icon icon = null;
     if (node instanceof DocTemplate) {
       int mode = ((DocTemplate) node).getMode();
       // The template mode must be a valid index into templateIcons.
       icon = resources.getIcon(IconPaths.templateIcons[mode]);

     } else if (AbstractStockSection.isStockSection(node)) {
       int type = ((AbstractStockSection) node).getType();
       // A match returns at once; if no type matches, icon stays null and null is returned.
       for (int i = 1; i < 7; ++i) {
         if (TemplateElement.ITEM_TYPE_IDS[i] == type)
           return resources.getIcon(IconPaths.elementIcons[i]);
       }

     } else if (node instanceof SectionElement) {
         // The kind must be a valid index from 0 to 12 into styles, and false is passed to the
         // style's getIcon.
         icon = styles[((SectionElement) node).getKind()].getIcon(false);

     } else if (node instanceof TemplateElement) {
         // This branch is checked after SectionElement, so a node that is both takes the style
         // branch above.
         icon = getSmallIcon(((TemplateElement) node).getType());
     }

    return icon;
  }


}
