package xyz.sellevia.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 *  Document which accepts digits, signs and the decimal separator
 *  of the default locale (full stop if the locale's number format
 *  is not a <code>DecimalFormat</code>).
 *
 *  Only a single decimal separator is accepted. A sign ('-' or '+')
 *  is accepted only at the beginning, if the text has no sign yet
 *  and the sign flag is not set.
 */
public final class NumericDocument extends PlainDocument {
  
  private char decimalSeparator;
  private boolean signsRefused = false;
  
  //================================================================
  
  /**
   *  Constructs a <code>NumericDocument</code> object.
   */
  public NumericDocument() {
    NumberFormat nf;
    nf = NumberFormat.getNumberInstance();
    // The separator comes from the default locale at construction. Later locale changes are not
    // seen.
    decimalSeparator = (nf instanceof DecimalFormat) ? 
        ((DecimalFormat) nf).getDecimalFormatSymbols().getDecimalSeparator() : '.';
  }
  
  //----------------------------------------------------------------
 
  /**
   *  Sets the sign flag; while it is <code>true</code>, signs are
   *  rejected.
   */
  public final void setSignsRefused(boolean refuse) {
    signsRefused = refuse;
  }
  
  /**
   *  Inserts a string into the document. Only the first character of
   *  the string is checked; only one decimal separator can be entered.
   *
   *  @param  offs  the offset at which the string shall be inserted
   *  @param  str  the string to be inserted
   *  @param  attrSet  optional attributes of the inserted items
   */
  public final void insertString(int offs, String str, AttributeSet attrSet)
      throws BadLocationException {
    // nothing to insert
    if (str.length() == 0) return;
    // The whole current text is read so the sign and separator checks can see it. With '.' as
    // separator, inserting '.' into "3.1" is rejected.
    String text = super.getText(0, super.getLength());
    
    char c = str.charAt(0);
    
    // reject a sign if the flag is set, if not at the beginning,
    //   or if the text already contains a sign
    if ((c == '-' || c == '+') &&
        (signsRefused || offs != 0 ||
        text.indexOf('-') >= 0 || text.indexOf('+') >= 0)) return;
    
    // allow only one decimal separator
    if (c == decimalSeparator && text.indexOf(decimalSeparator) >= 0)
      return;
    
    // insert digits, signs and the decimal separator
    if (Character.isDigit(c) || c == '-' || c == '+' || c == decimalSeparator)
      super.insertString(offs, str, attrSet); 
  }
  
}
