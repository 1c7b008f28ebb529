/*
 * Swing document that accepts only hexadecimal digits and drops any other character. maxLength
 * caps the length, and 0 means no limit.
 */
package xyz.sellevia.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
Document handler for editing hex values.
*/
public final class HexDocument
  extends PlainDocument
{
  private int maxLength;
  
  public HexDocument ()
  { }

  public HexDocument (int maxLength)
  {
    this.maxLength = maxLength;
  }

  public final void insertString (int offs, String str, AttributeSet a)
    throws BadLocationException 
  {
    char ch;
    int p, i;
    int length = str.length ();
    
    for (i = 0; i < length; i++)
    {
      ch = str.charAt (i);
      p = Character.digit (ch, 16);
      if (p >= 0)
      {
        if (maxLength > 0)
        {
          if (offs >= maxLength)
            return;
          
          // A full document overwrites: the character at offs is removed first, so inserting 'C'
          // at 1 into '12AB' with a limit of 4 gives '1CAB'.
          if (getLength () >= maxLength)
            remove (offs, 1);
        }
        
        super.insertString (offs, String.valueOf (ch), a);
        offs++;
      }
    }
  }
}
