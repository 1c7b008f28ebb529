package xyz.sellevia.style;

import java.io.File;

final class TemplateSection
{
	String text ;
	int kind ;

	public TemplateSection( String text, int kind )
	{
		this.text = text ;
		this.kind = kind ;
	}

	/**
	 * Replaces ${sellevia-doc-root} and ${sellevia-encoding}. Any other ${...} is copied as written.
	 * A "${" with no later '}' ends the loop, and the remainder is copied unchanged.
	 */
	final String expand( HtmlDocWriter document )
	{
		String s = this.text ;
		int start = s.indexOf( "${") ;
		if (start >= 0)
		{
			StringBuffer sb = new StringBuffer() ;

			int pos = 0, end ;
			while (0 <= (end = s.indexOf( '}', start)))
			{
				sb.append( s.substring( pos, start)) ;

				String text ;
				// Names are trimmed, so "${ sellevia-encoding }" also matches.
				text = s.substring( start + 2, end).trim() ;
				if (text.equals( "sellevia-doc-root"))
				{
					text = document.getBaseDir() ;
					// The document root always uses '/', whatever the platform separator.
					if (File.separatorChar != '/')
					{
						text = text.replace(
							File.separatorChar, '/') ;
					}
					sb.append( text) ;
				}
				else if (text.equals( "sellevia-encoding"))
				{
					sb.append( document.options
						.getEncodingName()) ;
				}
				else
					sb.append( s.substring( start, end + 1)) ;

				pos = end + 1 ;
				if (0 > (start = s.indexOf( "${", pos)))
					break ;
			}

			sb.append( s.substring( pos)) ;
			return sb.toString() ;
		}

		return s ;
	}
}
