package xyz.sellevia.util;

import java.awt.Dimension;

public final class MeasureUnit {
  
  /**
   * The index is the unit code: 0 points, 1 inches, 2 millimeters, 3 twips.
   */
  public static final String[] unitNames = {"pt", "in", "mm", "twips"};
  
  private static String[]
    unitAbbreviations = {"pt", "in.", "mm", "twips"};
  
  public static final int[]
    unitCodes = {0, 1, 2};
  
  public static final String[]
    unitLongNames = {"Points", "Inches", "Millimeters"};
  
  //================================================================
  
  private int unit;
  /**
   * scale is pixels per one current unit, derived from resolution and unit.
   */
  private int resolution;
  private float scale;
  
  
  /**
   *  Constructs a measure unit with the given unit code and
   *  a resolution of 96 dpi.
   */
  public MeasureUnit(int unit) {
    this.unit = unit;
    // scale is computed from the unit set on the line above, so the order of these two lines
    // matters.
    setResolution(96);
  }
  
  public final void setUnit(int unit) {
    // scale is recomputed here for the new unit at the current resolution.
    this.unit = unit;
    setResolution(resolution);
  }
  
  public final int getUnit() {
    return unit;
  }
  
  public final String toString() {
    // A unit code outside 0 to 3 throws ArrayIndexOutOfBoundsException.
    return unitAbbreviations[unit];
  }
  
  //----------------------------------------------------------------
  
  public final void setResolution(int dpi) {
    this.resolution = dpi;
    switch (unit) {
      // At 96 dpi: a point is 1.333 px, a millimeter about 3.78 px and a twip about 0.0667 px.
      case 0: scale = dpi / 72.0f; break;
      case 1: scale = dpi; break;
      case 2: scale = dpi / 25.4f; break;
      case 3: scale = dpi / 1440.0f;
    }
  }
  
  public final int getResolution() {
    return resolution;
  }
  
  //----------------------------------------------------------------
  
  /**
   *  Converts a float value in current measure unit to pixels.
   *
   *  @param  value  value in current measure units
   *  @return  number of pixels
   */
  public final int toPixels(float value) {
    // For example, 10 pt at 96 dpi is 13.33, which rounds to 13 pixels.
    return MathUtil.roundToInt(value * scale);
  }
  
  /**
   *  Converts a width and height in current measure units to a pixel
   *  dimension. The <code>dim</code> argument is not used.
   */
  public final Dimension toPixelSize(Dimension dim, float width, float height) {
    return ImageUtil.scaleDimension(null, width * scale, height * scale);
  }
  
  /**
   *  Converts pixels to a float value in current measure units.
   */
  public final float fromPixels(int pixels) {
    // With a resolution of 0, scale is 0 and float division yields infinity, not an exception.
    return pixels / scale;
  }
  
  /**
   *  Converts <code>pixels</code> to a float value in current measure
   *  units, and rounds it to current number of fraction digits.
   */
  public final float pixelsToUnitRounded(int pixels) {
    return roundToUnit(pixels / scale);
  }
  
  /**
   *  Converts a value in current unit to PostScript points.
   */
  public final float toPoints(float value) {
    switch (unit) {
      case 1: return value * 72;        // inches -> points
      case 2: return value / 25.4f * 72;  // millimeters -> points
      // The fraction is dropped before dividing by 20 twips per point. For example, 30.7 becomes
      // 30, which gives 1.5 pt.
      case 3: return (int) value / 20.0f;  // whole twips -> points
    }
    return value;
  }
  
  /**
   *  Converts a value in PostScript points to current unit.
   */
  public final float fromPoints(float value) {
    switch (unit) {
      case 1: return value / 72;
      case 2: return value / 72 * 25.4f;
      // For example, 1.57 pt is 31.4 twips, truncated to 31.
      case 3: return (int) (value * 20.0f);  // truncated to whole twips
    }
    return value;
  }
  
  /**
   *  Rounds off <code>value</code> to current number of fraction digits.
   */
  public final float roundToUnit(float value) {
    // Fraction digits: 1 for points and millimeters, 3 for inches, 0 for twips.
    switch (unit) {
      case 0: case 2: // points or millimeters
        value = MathUtil.round(value, 1); break;
      case 1:         // inches
        value = MathUtil.round(value, 3);
        break;
      case 3:         // twips
        value = MathUtil.round(value);
    }
    return value;
  }
  
  //----------------------------------------------------------------

  /**
   *  Builds formatted string representation of measure value.
   *
   *  @param  value  value in current unit
   */
  public final String format(float value) {
    // create a string of the format `<value> <unit-name>'
    StringBuffer buf = new StringBuffer();
    // The value is rounded to the unit's digits, then followed by a space and the unit
    // abbreviation.
    return buf.append(StringUtil.formatFloat(roundToUnit(value)))
        .append(' ').append(toString()).toString();
  }
  
  //----------------------------------------------------------------
  
  /**
   *  Utility method which converts <code>value</code> in twips
   *  to millimeters. Note that result is always a floating decimal
   *  point number.
   */
  public static float twipsToMillimeters(int value) {
    //           254               254
    //   val * ---------  =  val * -------
    //         20 * 72           14400
    return (value * 254.0f) / 14400.0f;
  }
  
  public static float inchesToPoints(float value) {
    return value * 72.0f;
  }
  
  /**
   *  Utility method which converts <code>value</code> in points
   *  to twips (rounded by truncation).
   */
  public static int toTwips(float value) {
    // Truncated, not rounded. For example, 1.57 pt gives 31.
    return (int) (value * 20.0f);
  }
  
}
