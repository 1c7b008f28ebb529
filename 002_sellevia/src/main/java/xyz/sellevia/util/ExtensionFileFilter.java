/*
 * Filters a Swing file chooser's listing. It accepts every directory, and any file whose
 * lower-cased path ends with one of the stored extensions, or every file when "*" is stored.
 * Extensions are lower-cased once when the filter is built and kept in the order given, so
 * primaryExtension returns the first one.
 */
package xyz.sellevia.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter {
	private String description;
	private Vector extensions = new Vector();
	public ExtensionFileFilter(String extension, String description)
		{
		this.description = description;
		extensions.add(extension.toLowerCase());
		}
	public ExtensionFileFilter(String[] extensions, String description)
		{
		this.description = description;
		for (int i = 0; i < extensions.length; i++)
			this.extensions.add(extensions[i].toLowerCase());
		}
	public final String getDescription()
		{
		return description;
		}
	/** Returns the first supported file extension */
	public final String primaryExtension()
		{
		return (String)extensions.firstElement();
		}
	public final boolean accept(File file)
		{
		if (file.isDirectory())
			return true;
		String path = file.getPath().toLowerCase();
		for (Enumeration enu = extensions.elements(); enu.hasMoreElements(); )
			{
			String extension = (String)enu.nextElement();
			// This is a plain suffix test, so a dot is only required if the stored extension
			// includes one.
			if (extension.equals("*") || path.endsWith(extension))
				return true;
			}
		return false;
		}
	}
