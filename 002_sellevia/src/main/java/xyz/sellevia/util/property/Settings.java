package xyz.sellevia.util.property;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;

/**
 * A property table persisted to a file.
 */

public class Settings extends PropertyTable
{
	private String fileName;

	protected DocumentSink properties = new DocumentSink();
	
	/**
	 * Whether to save from the properties' own values, dropping unset and default ones.
	 */

	private boolean forceSave=false;
	
	/**
	 * Construct an empty settings table.
	 */

	public Settings() { /**/ }
	
	/**
	 * Construct a settings table from a given property descriptor array and persistence file.
	 * 
	 * @param props the property descriptor array
	 * @param path the file name
	 */
	
	public Settings(Property props[], String path)
	{
		super(props);

		setFileName(path);
	}
	
	/**
	 * Applies a new persistence file name.
	 * 
	 * @param path the file name
	 * 
	 * @see #getBaseDirectory
	 */
	
	public final void setFileName(String path)
	{
		this.fileName=path;
		
		// The base directory is that of the persistence file.
		
		setDefaultText(new File(path).getParent());
	}
	
	/**
	 * Retrieves the base directory of this settings table.
	 * 
	 * @return the directory of the persistence file
	 * 
	 * @see #setFileName
	 */
	
	public final String getBaseDirectory()
	{
		return defaultText;
	}
	
	public final DocumentSink getProperties()
	{
		return properties;
	}
	
	public final void setForceSave(boolean state)
	{
		forceSave=state;
	}

	/**
	 * Reads the persistence file and applies its values to the known properties.
	 * 
	 * <p>A missing or unreadable file is ignored, as are values that cannot be parsed.</p>
	 */
	
	public void load()
	{
		FileInputStream fis = null;

		// Entries from a previous load are dropped first, so removed lines do not survive a
		// reload.
		properties.clear();
		
		try
		{
			properties.load(fis = new FileInputStream(fileName));
		}
		catch(IOException ex)
		{/**/}
		finally
		{
			if(fis != null)
			try
			{
				fis.close();
			}
			catch(IOException ex)
			{/**/}
		}

		for(Enumeration names = properties.propertyNames(); names.hasMoreElements();)
		{
			Property desc;
			String name = (String)names.nextElement();

			// Names in the file with no matching property are ignored, but they stay in properties
			// and are written back by save().
			if((desc = getEntry(name)) == null)
				continue;
			
			if(desc.isMultiValued())
			{
				List values = properties.getValues(name);

				// A single stored value of a path type holds all entries, separated by semicolons.

				if(values.size() == 1)
				{
					switch(desc.getType())
					{
						case 9:
						case 10:
						case 11:
						// A single stored value of type 9, 10 or 11 holds all entries, separated
						// by semicolons.
						values = StringUtil.split(
							(String)((values.get(0))), ';', false);
						break;
					}
				}

				int size = values.size();

				Object value[] = desc.newArray(size);

				int j = 0;

				Object obj;

				for(Object iter : values)
					try
					{
						if((obj = iter) != null)
						{
							value[j] = desc.parseValue(obj
								.toString());
							j++;
						}
					}
					catch(Exception ex)
					{/**/}

				// Null and unparseable entries are skipped and the array is shortened. Three
				// stored values with one bad entry give a 2-element array.
				if(size > j)
					value = MathUtil.truncate(value, j);

				desc.setValue(value);
			}
			else
			{
				String text = properties.getProperty(name);

				try
				{
					// When parsing fails, the property keeps its previous value.
					desc.setValue(desc.parseValue(text));
				}
				catch(Exception ex)
				{/**/}
			}
		}
	}

	/**
	 * Writes the values of all properties to the persistence file.
	 */
	
	public void save()
	{
		String name;

		for(Property desc : (Collection<Property>)getEntries())
		{
			if((desc).getAltNames()!=null) // Remove any alternative names.
			{
				int i;
				String names[];
				
				for(i=(names=desc.getAltNames()).length;--i>=0;)
					properties.remove(names[i]);
			}

			name=desc.getName();

			Object value;

			if(forceSave)
			{
				// With forceSave, an unset value, or a default value without option 16384, is
				// removed from the file instead of written.
				if(!desc.hasValue() || desc.isDefaultValue() && !desc.hasOption(16384))
				{
					properties.remove(name);
					continue;
				}

				value=desc.getValue();
			}
			else value=getValue(name);

			if(desc.isMultiValued())
			{
				// A null multi-value is written as an empty list.
				Object values[] = value != null ? (Object[])value : MathUtil.EMPTY_ARRAY;

				String v[] = new String[values.length];

				for(int i = v.length; --i >= 0;)
					v[i] = desc.formatValue(values[i]);

				properties.putArray(name, v);

				continue;
			}

			properties.setProperty(name, desc.formatValue(value));
		}

		FileOutputStream fos = null;

		try
		{
			DocumentSink dst = properties;

			File file = new File(fileName);

			try
			{
				// The parent directory is created only when the file does not exist yet.
				if(!file.exists())
					PathUrlUtil.ensureParentDir(file);

				fos = new FileOutputStream(file);

				dst.store(fos, null);
			}
			finally
			{
				if(fos != null) fos.close();
			}
		}
		catch(Exception ex)
		{/**/}
	}

	/**
	 * Retrieves the non-empty values of a multi-valued property.
	 * 
	 * @param name the name of the property
	 * @return a vector of the values
	 */
	
	public final Vector getValues(String name)
	{
		Vector out=new Vector();

		Object values[];
		if((values = getArray(name)) != null)
		for(Object value : values)
		{
			// Null entries and entries whose text is empty are skipped.
			if(value!=null && value.toString().length()>0)
			out.add(value);
		}
		
		return out;
	}
	
	/**
	 * Retrieves the first value from a multi-valued property.
	 * 
	 * @param name the name of the property to look up
	 * @param len whether to take the first entry even if it is empty (a null entry then ends the search)
	 * @return a non-null string object
	 */
	
	public final String getFirstValue(String name, boolean len)
	{
		Object values[];
		if((values = getArray(name)) != null)
		for(Object value : values)
		{
			if(value!=null)
			{
				String v=value.toString();
				if(len || v.length()>0)
					return v;
			}
			else if(len)
				break;
		}
		
		return StringUtil.EMPTY;
	}
	
	/**
	 * Puts a string in the first position of a multi-valued property, removing its earlier occurrences and
	 * keeping at most 25 entries.
	 * 
	 * @param id the name of the property
	 * @param value the string to add
	 * @param flags not used
	 */
	
	public final void setValue(String id, String value, int flags)
	{
		Property desc;
		
		if((desc=getEntry(id))!=null && desc.isMultiValued())
		{
			Object values[];
			int i,x;
			
			x=(values=getArray(id))!=null?values.length:0;
				
			if(value==null)
				value=StringUtil.EMPTY;

			List paths;
			
			uniques:
			{
				if(desc.getType()==9
				  || desc.getType()==11
				 )
				{
					// For types 9 and 11, the value is trimmed, and a blank value leaves the list
					// unchanged.
					if((value=value.trim()).length()==0)
						return;
					
					// A value containing a quote skips path handling and is compared as plain text
					// below.
					if(value.indexOf('"')<0)
					{
						Object test;
						
						// File paths are resolved and compared as files.
						
						if(PathUrlUtil.isFilePath(value))
							test=new File(value=PathUrlUtil.resolvePath(defaultText,value));
						else test=value;

						paths=new ArrayList(1+x);

						paths.add(value);
						
						for(i=0;i<x;i++)
						{
							String item;
							// File paths are compared as File objects, so a resolved path matches
							// a stored path with the same spelling.
							if(!test.equals
								(PathUrlUtil.isFilePath(item=(String)values[i])?
									new File(item):item))
							{
								paths.add(item);
								
								// The list stops at 25 entries, the new value included.
								if(paths.size()>=25)
									break;
							}
						}
						
						break uniques;
					}
				}

				paths=new ArrayList(1+x);

				// The value moves to the front and its earlier copies are removed. Example: [b, a,
				// c] with "a" gives [a, b, c].
				for(paths.add(value), i=0; i<x; i++)
				{
					String entry;
					// Empty stored entries are dropped.
					if((entry=(String)values[i]).length()>0)
					{
						if(!entry.equals(value))
						{
							paths.add(entry);
							
							if(paths.size()>=25)
								break;
						}
					}
				}
				
				// An empty value with nothing else left clears the list instead of storing a lone
				// empty entry.
				if(value.length()==0 && paths.size()==1)
					paths.clear();
			}

			desc.setValue(paths.toArray(desc.newArray(paths.size())));
		}
	}
}
