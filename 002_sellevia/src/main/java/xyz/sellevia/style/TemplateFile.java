package xyz.sellevia.style;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * Represents a template file. A template is split into literal text and
 * marker fragments. Each fragment remembers its kind; a marker naming one of
 * the known sections gets that section's kind, all other text gets kind 0.
 */
final class TemplateFile
{
	private String startMarker, endMarker ;
	private TemplateSection sections[] ;
	private List parts = new ArrayList() ;
	private File file ;

	TemplateFile( int templateType )
	{
		switch (templateType)
		{
		case 1 :

			startMarker = "/*" ;
			endMarker = "*/" ;
			sections = new TemplateSection[] {
				new TemplateSection( "sellevia-styles", 3)
				} ;
			break ;

		case 0 :

			startMarker = "<!--" ;
			endMarker = "-->" ;
			sections = new TemplateSection[] {
				new TemplateSection( "sellevia-html-head", 1),
				new TemplateSection( "sellevia-html-body", 2)
				} ;
			break;

		default:

			break;
		}
	}

	final void reset()
	{
		parts.clear() ;
		file = null ;
	}

	final boolean isEmpty()
	{
		return parts.isEmpty() ;
	}

	final List getParts()
	{
		return parts ;
	}

	final void load( String fileName )
		throws IOException
	{
		file = new File( fileName) ;
		InputStream st = null ;
		String data ;
		try
		{
			// The whole file is read into one string before scanning, and the stream is closed
			// even when reading fails.
			data = PathUrlUtil.readText( st = new FileInputStream( file)) ;
		}
		finally
		{
			if (null != st)
			{
				try
				{
					st.close() ;
				}
				catch (IOException ex) {} ;
			}
		}

		int pos = 0, start ;
		while (0 <= (start = data.indexOf( startMarker, pos)))
		{
			int off2 = start + startMarker.length(), end ;
			// A start marker with no end marker stops the scan, and the rest becomes one literal
			// part.
			if (0 > (end = data.indexOf( endMarker, off2)))
				break ;

			if (pos < start)
				parts.add( new TemplateSection( data.substring( pos, start), 0)) ;

			// Matching ignores case. Example: "a<!-- sellevia-html-head -->b" gives "a" (0), the
			// marker with its delimiters (1) and "b" (0).
			String name = StringUtil.cleanName( data.substring( off2, end)) ;
			int kind = 0 ;
			for (int i = sections.length; 0 <= (--i); )
			{
				if (name.equalsIgnoreCase( sections[i].text))
				{
					kind = sections[i].kind ;
					break ;
				}
			}

			off2 = end + endMarker.length() ;
			// The marker part keeps its delimiters, so an unmatched marker is copied through as
			// text of kind 0.
			parts.add( new TemplateSection( data.substring( start, off2), kind)) ;
			pos = off2 ;
		}

		if (pos < data.length())
			parts.add( new TemplateSection( data.substring( pos), 0)) ;
	}

	final String getFileName()
	{
		if (null != file)
			return file.getName() ;

		return null ;
	}
}
