/*
 * Plain-text document that filters each inserted string down to digits. A leading + or - is kept
 * when signs are allowed, and the text can be capped at maxLength characters.
 */
package xyz.sellevia.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Integer-only text.
 */
public final class IntegerDocument extends PlainDocument
  {


  private boolean signsRefused = false;


  /**
   * A value of zero or less means no length limit.
   */
  private int maxLength = 0;


  public IntegerDocument()
    {
    return;
    }


  public IntegerDocument(boolean refuseSigns)
    {
    signsRefused = refuseSigns;
    return;
    }


  public IntegerDocument(boolean refuseSigns, int maxLength)
    {
    signsRefused = refuseSigns;
    this.maxLength = maxLength;
    return;
    }


  public final void setSignsRefused(boolean refuseSigns)
    {
    signsRefused = refuseSigns;
    return;
    }


  @Override
  public final void insertString(int offset,
                                 String str,
                                 AttributeSet attributeSet)
      throws BadLocationException
    {
    char c;
    // Characters are checked and inserted one by one, and a rejected one does not advance offset:
    // inserting "1a2" at 0 gives "12".
    for (int i = 0, l = str.length(); i < l; i++)
      {
      switch (c = str.charAt(i))
        {
        case '+':
        case '-':
          // A sign is kept only at document offset 0; inserting "5-" at 0 keeps "5" and drops "-".
          if (signsRefused || offset != 0)
            continue;
          break;
        default:
          if (Character.isDigit(c))
            break;
          continue;
        }

      // Once the insert position reaches maxLength, the rest of the string is dropped.
      if (maxLength > 0 && offset >= maxLength)
        return;

      // When the text is full, the character at the insert position is removed first, so a new
      // character overwrites it: with maxLength 3 and "123", inserting "9" at 1 gives "193".
      if (maxLength > 0 && super.getLength() >= maxLength)
        remove(offset, 1);

      super.insertString(offset++,
                         String.valueOf(c),
                         attributeSet);
      }

    return;
    }


  } // class IntegerDocument
