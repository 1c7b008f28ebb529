/*
 * Holds at most one character: every non-empty insert replaces the content with the first inserted
 * character at offset 0, and empty inserts are ignored.
 */
package xyz.sellevia.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class SingleCharDocument extends PlainDocument
{
	SingleCharDocument( UnicodeCharDialog dialog )
	{		}

	@Override
	public final void insertString( int offs, String str, AttributeSet a )
		throws BadLocationException
	{
		if( str.length() > 0 )
		{
			if( getLength() > 0 ) {
				remove( 0, 1 );
			}
			super.insertString( 0, str.substring(0,1), a );
		}
	}
}
