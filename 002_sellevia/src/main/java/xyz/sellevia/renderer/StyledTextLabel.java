package xyz.sellevia.renderer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.SwingConstants;

import xyz.sellevia.util.StyledLabel;
import xyz.sellevia.util.property.TypedReader;

/**
 * A text label with styled appearance controlled by applying property sheets.
 */
public final class StyledTextLabel extends StyledLabel
{
  private int alignmentMode;  // subscript/superscript
  private Font baseFont;      // full-size font before scaling
  private int baseHeight;     // of base font


  //--------------------------------------------------------------------------
  // Construction
  //--------------------------------------------------------------------------


  /**
   * Creates a new label with empty text.
   */
  public StyledTextLabel()
  {
    super();
  }


  /**
   * Creates a new label with the specified text.
   */
  public StyledTextLabel(String text)
  {
    super(text);
  }


  /**
   * Applies view styles from the specified text property sheet.
   */
  public final void applyStyle(TypedReader sheet, boolean applyColor)
  {
    Font font;
    String name;
    int style, points;

    // create new font
    name = sheet.getString(34603009);
    points = sheet.getInt(34668545);
    style = Font.PLAIN;
    if (sheet.getBoolean(34734081))
      style = Font.BOLD;
    if (sheet.getBoolean(34734082))
      style |= Font.ITALIC;
    font = new Font(name, style, points);
    setFont(font);
    
    // apply subscript/superscript
    alignmentMode = sheet.getInt(35651587);
    if (alignmentMode != 0)
    {
      baseFont = font;              // cache for getPreferredSize()
      // The display font shrinks to three quarters while the base font keeps the full size. For
      // example, 12 points becomes 9, and 10 becomes 7.5.
      setFont(font.deriveFont((float) points * 3 / 4));
      // Mode 2 aligns to the top. Any other nonzero mode aligns to the bottom.
      setVerticalAlignment((alignmentMode == 2)
        ? SwingConstants.TOP : SwingConstants.BOTTOM);
    }
    else
    {
      setVerticalAlignment(SwingConstants.CENTER);
      baseFont = null;  // no need to cache
    }
    
    // apply UI properties
    labelUi.setEmphasized(sheet.getBoolean(35651585));
    labelUi.setOutlined(sheet.getBoolean(35651586));

    // set colors
    setForeground(sheet.getColor(36700161));
    // Without color, the label is transparent and its background is left as it was.
    if (applyColor)
    {
      setBackground(sheet.getColor(36700163));
      setOpaque(sheet.getBoolean(36700162));
    }
    else
    {
      setOpaque(false);
    }
  }
  
  
  /**
   * Calls applyStyle(sheet, true).
   */
  public final void applyStyle(TypedReader sheet)
  {
    applyStyle(sheet, true);
  }
  
  
  /**
   * Extends superclass to calculate the preferred height as if the label
   * had the full-size base font.
   */
  public final Dimension getPreferredSize()
  {
    Dimension size;

    size = super.getPreferredSize();
    if ((alignmentMode != 0) && (size != null))
    {
      // get size of base font
      Font favoriteFont = getFont();
      // The height is measured with the full-size font and the width with the scaled one. The font
      // is then restored.
      setFont(baseFont);
      // This also sets baseHeight for paintComponent. Until this runs the paint offset is 0.
      baseHeight = size.height = super.getPreferredSize().height;
      setFont(favoriteFont);
    }
    
    return size;
  }

 
  /**
   * Translates the graphics context prior to calling superclass to support
   * sub/superscript.
   */
  protected final void paintComponent(Graphics g)
  {
    int offset;
    
    switch (alignmentMode)
    {
      case 1:   // subscript
        // Subscript moves down by 1/24 of the base height, superscript up by 1/12. With a base
        // height of 24 that is 1 and 2 pixels.
        offset = baseHeight / 24;
        g.translate(0, offset);
        super.paintComponent(g);
        // The translation is undone so later painting on the same Graphics is not shifted.
        g.translate(0, -offset);
        break;
        
      case 2:   // superscript
        offset = baseHeight / 12;
        g.translate(0, -offset);
        super.paintComponent(g);
        g.translate(0, offset);
        break;
        
      default:
        super.paintComponent(g);
    }
  }
}
