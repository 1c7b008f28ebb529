package xyz.sellevia.util.inspector;

import java.util.Collections;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import xyz.sellevia.api.flexquery.ValueTypes;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.Option;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.PropertyTable;
import xyz.sellevia.util.property.ValueProvider;

/**
 * An internal table model for the property inspector.
 * 
 * <p>Holds the rows for the properties of a property table, nested below their groups, and the subset of
 * them currently visible according to the expansion state of the groups.</p>
 * 
 * <p>Values not set in the property table may be taken from an optional <code>ValueProvider</code>.</p>
 */

final class PropertyTableModel extends AbstractTableModel
{
	/**
	 * The property inspector hosting this model.
	 */
	private PropertyInspector table;
	
	/**
	 * The underlying property table.
	 */
	private PropertyTable options;
	
	/**
	 * An optional external value provider to query for values not found in <code>options</code>.
	 */
	private ValueProvider overrides=null;

	/**
	 * All rows, groups included, in display order.
	 */
	private PropertyItem rows[];
	
	/**
	 * Number of editable rows, including those inside collapsed groups.
	 */
	int visibleCount;
	
	/**
	 * The rows currently shown, indexed by table row.
	 */
	private Vector visibleRows=new Vector();
	
	/**
	 * The column headers.
	 */
	private String headers[]=new String[3];
	
	/**
	 * The column classes.
	 */
	private Class columnClasses[]={Property.class,ValueTypes.OBJECT,ValueTypes.BOOLEAN};
	
	/**
	 * Whether the third column is shown.
	 */
	private boolean extraColumn;
	
	/**
	 * Whether this model is under construction.
	 */
	private boolean building=false;

	/**
	 * Creates a model for those properties of the given table that match the given flags, each nested below
	 * the groups whose names prefix its own.
	 * 
	 * @param owner the hosting inspector
	 * @param options the underlying property table
	 * @param overrides an optional provider of values taking precedence over those of <code>options</code>
	 * @param include the first flag array passed to {@link PropertyTable#matches}
	 * @param exclude the second flag array passed to {@link PropertyTable#matches}
	 */

	PropertyTableModel(PropertyInspector owner, PropertyTable options, ValueProvider overrides,
    int include[], int exclude[])
	{
		// The inspector is stored before any row is built because the constructor below calls
		// table.isInitialized() while scanning properties.
		this.table=owner;
		this.options=options;
		this.overrides=overrides;
		
		// isBuilding() reports true for the whole constructor body, including the rebuildVisible()
		// call at its end.
		building=true;
		
		extraColumn=false;
		
		Vector tmp,props;
		
		// Properties are walked in their natural sort order, and that order becomes the display
		// order of the rows.
		Collections.sort(tmp=new Vector(options.getEntries()));
		
		// Capacity is doubled because group rows are added alongside property rows.
		Vector out=new Vector(tmp.size()<<1);
		
		/*
		 * The chain of group rows above the current position, tree[0] being the (absent) root.
		 */
		
		PropertyItem tree[];
		
		// Each group can appear at most once on the chain, so the chain needs one slot per group
		// plus tree[0] for the root.
		PropertyTable.sortEntries(props=new Vector(options.getExtras()));
		
		tree=new PropertyItem[props.size()+1];
		
		int i,z,j,max=0;
		
		tree[0]=null;
		
		for(i=0;i<tmp.size();i++)
		{
			Property desc;
			
			String name=(desc=(Property)tmp.get(i)).getName();
			
			int l,k,mask=desc.getFlags();
			
			// Properties that fail the include/exclude match, or that carry option 256, get no row
			// at all.
			if(!options.matches(mask,include,exclude) || desc.hasOption(256))
				continue;
			
			// The third column is shown only while the inspector is not yet initialized, and only
			// for a property without option 48 that has an outside value source or option 1024.
			if(!table.isInitialized() && !desc.hasOption(48)
				&& (usesOverrides() || desc.hasOption(1024)))
			{
				extraColumn=true;
			}
			
			/*
			 * The nesting depth of the current property.
			 */
			
			int levels=0;
			
			k=name.length();
			
			// Each matching group nests the property one level deeper. The new group row hangs
			// below tree[levels], the group matched just before it for this name.
			for(l=0;l<props.size();l++)
			{
				Option group;
				
				String ancestor=(group=(Option)props.get(l)).getName();
				
				int n=ancestor.length();
				
				// The group must be the name itself or a dot-separated prefix of it.
				
				if(!name.startsWith(ancestor) || (k!=n && name.charAt(n)!='.'))
					continue;

				// Look for an existing row of this group on the current chain.

				for(z=j=0;j++<max;)
				{
					if(tree[j].descriptor==group)
					{
						z=j;
						
						break;
					}
				}
				
				// If no open row exists for the group, a new group row is added. Example: groups
				// "a" and "a.b" with property "a.b.c" give the rows a, a.b and a.b.c.
				if(z==0)
				{
				    PropertyItem ref;
					
					out.add(ref=new PropertyItem(this,group,tree[levels]));
					
					levels++;
					
					tree[levels]=ref;
					
					max=levels;
				}
				else levels=z;
			}
			
			// Group rows deeper than this property's level are dropped from the chain, so a later
			// property cannot reuse them.
			max=levels;
			
			// A group descriptor adds no row of its own here; it only appears through the group
			// rows above.
			if(!desc.isGroup())
			{
				out.add(new PropertyItem(this,desc,tree[levels]));
			}
		}
		
		rows=(PropertyItem[])out.toArray(new PropertyItem[out.size()]);
		
		// Visibility is computed only after every row exists, because it walks the rows in order
		// and counts each row into its parent.
		rebuildVisible();
		
		building=false;
	}
	
	/**
	 * Determines if this model is under construction.
	 * 
	 * @return whether the constructor is still running
	 */
	
	final boolean isBuilding()
	{
		return building;
	}

	/**
	 * Retrieves the hosting property inspector.
	 * 
	 * @return the owner table
	 */
	
	final PropertyInspector getTable()
	{
		return table;
	}
	
	/**
	 * Retrieves the underlying property table.
	 * 
	 * @return the property table
	 */
	
	final PropertyTable getOptions()
	{
		return options;
	}

	/**
	 * Retrieves all rows of this model, visible or not.
	 * 
	 * @return the internal array of rows
	 */
	
	final PropertyItem[] getRows()
	{
		return rows;
	}
	
	/**
	 * Determines if values may come from a source other than the property table itself.
	 * 
	 * @return whether an override provider is set or the property table has a parent
	 */
	
	final boolean usesOverrides()
	{
		return overrides!=null||options.hasParent();
	}

	/**
	 * Retrieves the value a property falls back to.
	 * 
	 * @param desc the property to retrieve a value for
	 * @return the value or null
	 */
	
	final Object resolveValue(Property desc)
	{
		Object value=null;
		
		if(desc.hasOption(1024))
		{
			// Option 1024 takes its value only from computeValue. Otherwise the override provider
			// is asked first, then the table's parent.
			value=options.computeValue(desc);
		}
		else
		{
			if(overrides!=null)
				value=overrides.getPropertyValue(desc.getFlags());
			
			if(value==null && options.hasParent())
				value=options.getParentValue(desc.getFlags());
		}
		
		return value;
	}
	
	/**
	 * Determines if a value exists for the given property.
	 * 
	 * @param id the id of a property
	 * @return true if the override provider or the property table's parent has a value
	 */

	public final boolean hasValue(int id)
	{
		if(overrides!=null && overrides.getPropertyValue(id)!=null)
			return true;
		
		// The table's own entries are not consulted here, only the override provider and the
		// parent.
		return options.hasParentValue(id);
	}

	/**
	 * Retrieves the default value of a property, as computed by the property table.
	 * 
	 * @param desc the descriptor of the property to get a default value for
	 * @return the value or null
	 * 
	 * @see #resolveValue
	 */
	
	final Object getDefault(Property desc)
	{
		return options.computeValue(desc);
	}
	
	/**
	 * Retrieves the value of a property, preferring the override provider to the property table.
	 * 
	 * @param id the id of a property
	 * @return the value or null
	 */
	
	final Object getValue(int id)
	{
		Object value;
		
		if(overrides!=null)
		{
			if((value=overrides.getPropertyValue(id))!=null)
				return value;
		}
		
		value=options.getPropertyValue(id);
		
		return value;
	}

	/**
	 * Sets the editable state of all rows whose property flags match the given index.
	 * 
	 * @param idx the index passed to {@link PropertyTable#matchesIndex}
	 * @param editable the new state
	 */

	final void setRowsEditable(int idx, boolean editable)
	{
		for(int i=0;i<rows.length;i++)
		{
			if(options.matchesIndex(rows[i].descriptor.getFlags(),idx))
				rows[i].setEditable(editable);
		}
	}

	/**
	 * Rebuilds the list of visible rows and the row counts according to the group modes.
	 * 
	 * <p>Rows nested inside a group whose mode is on are not shown.</p>
	 */

	final void rebuildVisible()
	{
		// Rows inside collapsed groups still count toward visibleCount; only visibleRows excludes
		// them.
		visibleCount=0;
		
		visibleRows.clear();

		// mask: one bit per open group level (up to 32), set if that group hides its content;
		// levels: number of group levels pushed onto mask; vhd: number of hiding groups above
		// the current row; depth: nesting depth of the current row.
		
		int i, mask, levels, vhd, depth;
		mask=levels=vhd=depth=0;
		
		for(i=0;i<rows.length;i++)
		{
			PropertyItem row=rows[i];
			
			// When a row is shallower than the current depth, the levels in between are popped,
			// and their hide bits are removed from vhd.
			for(;depth>row.depth;depth--)
			{
				// Only the innermost 32 levels are tracked in mask; deeper groups are counted in
				// levels but never hide their content.
				if(levels>0 && levels<=32)
				{
					vhd-=mask&1;
					mask>>=1;
				}
				
				levels--;
			}

			row.rowIndex=-1;
			row.childCount=0;
			
			if(row.isEditable())
			{
				visibleCount++;
				
				// Only the direct parent's count is raised, not the counts of groups further up.
				if(row.parent!=null)
					row.parent.childCount++;
				
				// A group row is judged before its own hide bit is pushed, so a collapsed group is
				// still shown while its content is not.
				if(vhd==0)
				{
					row.rowIndex=visibleRows.size();
					visibleRows.add(row);
				}
				else row.rowIndex=-1;
			}
			
			if(row.descriptor.isGroup())
			{
				if(levels>=0 && levels<32)
				{
		    		mask<<=1;
					
					if(row.descriptor.isModeOn())
					{
						mask|=1;
						vhd++;
					}
				}

				levels++;
				depth++;
			}
		}
	}
	
	/**
	 * Retrieves the number of editable rows that are hidden inside groups.
	 * 
	 * @return the visible count difference
	 */
	
	final int getHiddenCount()
	{
		// Example: 10 editable rows with 3 of them inside collapsed groups gives 10 - 7 = 3.
		return visibleCount-visibleRows.size();
	}

	/**
	 * Retrieves the row for a given property name.
	 * 
	 * @param name the name of the property in question
	 * @return the matching row or null
	 * 
	 * @see #findRowById
	 */
	
	final PropertyItem findRowByName(String name)
	{
		// The search runs from the end, so when names repeat, the last row wins.
		for(int i=rows.length;--i>=0;)
		{
			if(rows[i].descriptor.getName().equals(name))
				return rows[i];
		}
		
		return null;
	}

	/**
	 * Retrieves the row for a given property id.
	 * 
	 * @param id the flags of the property to locate
	 * @return the matching row or null
	 */
	
	final PropertyItem findRowById(int id)
	{
		// As in findRowByName, the last row with equal flags wins.
		for(int i=rows.length;--i>=0;)
		{
			if(rows[i].descriptor.getFlags()==id)
				return rows[i];
		}
		
		return null;
	}

	/**
	 * Retrieves a visible row by its table row index.
	 * 
	 * @param idx the row index counted from the top
	 * @return the matching item
	 */
	
	final PropertyItem getVisibleRow(int idx)
	{
		return (PropertyItem)visibleRows.get(idx);
	}
	
	final boolean hasExtraColumn()
	{
		return extraColumn;
	}
	
	final void setHeader(int column, String name)
	{
		// The header is set both in the live column model and in headers[], which is what
		// getColumnName returns.
		table.getColumnModel().getColumn(column).setHeaderValue(name);
		headers[column]=name;
	}

	// Table model

	/**
	 * Retrieves the number of columns.
	 * 
	 * @return three if the extra column is shown, else two
	 */
	
	@Override
	public final int getColumnCount()
	{
		return this.extraColumn?3:2;
	}
	
	@Override
	public final String getColumnName(int col)
	{
		return headers[col];
	}

	@Override
	public final Class getColumnClass(int col)
	{
		return columnClasses[col];
	}

	@Override
	public final int getRowCount()
	{
		return visibleRows.size();
	}
	
	/**
	 * Determines if a cell is editable.
	 *
	 * @param row the model row
	 * @param col the column (0 for name, 1 for value and 2 for the default toggle)
	 * @return true if the cell may be edited
	 */
	
	@Override
	public final boolean isCellEditable(int row, int col)
	{
		boolean state=false;
		
		// No cell can be edited once the inspector is initialized. Column 0 is never editable.
		if(!table.isInitialized())
		{
			PropertyItem item=(PropertyItem)visibleRows.get(row);
	
			if(item.isTyped() && item.isVisible() && !item.isNoValue())
			{
				switch(col)
				{
					case 1:
					// The value cell is locked while the row shows its default and the default
					// toggle column is present.
					state=!extraColumn || !item.isDefaultShown();
					break;
					
					case 2:
					state=!item.isNoValue() && item.isSettable();
					break;
				}
			}
		}
		
		return state;
	}
	
	@Override
	public final Object getValueAt(int row, int col)
	{
		PropertyItem item=(PropertyItem)visibleRows.get(row);
		
		// Columns other than 0 to 2 yield an empty string.
		Object value=StringUtil.EMPTY;
			
		switch(col)
		{
			case 0:
			value=item;
			break;
			
			case 1:
			value=item.getValue();
			break;
			
			case 2:
			if(item.isDefaultShown()) value=Boolean.TRUE;
			else value=Boolean.FALSE;
			break;
		}
		
		return value;
	}
	
	/**
	 * Applies a cell edit to its row and marks the row if its value changed.
	 * 
	 * @param value the new cell value
	 * @param row the model row
	 * @param col the column (0 for name, 1 for value and 2 for the default toggle)
	 */
	
	@Override
	public final void setValueAt(Object value, int row, int col)
	{
		PropertyItem item=(PropertyItem)visibleRows.get(row);
		
		Object old=item.getValue(), now=old;
			
		switch(col)
		{
			case 1:
			item.setValue((now=value));
			break;
			
			case 2:
			item.setShowDefault(((Boolean)value).booleanValue());
			
			now=item.getValue();
			// Toggling the default always marks the row, even when the resulting value is
			// unchanged.
			item.edited=true;
			break;
		}

		// The edited flag marks a change. The comparison is null-safe, so a change from null to
		// a value, or from a value to null, also counts.
		if(now!=null)
        {
			if(!now.equals(old))
				item.edited=true;
		}
		else
		if(old!=null)
			item.edited=true;
	}

	/**
	 * Commits all rows.
	 *
	 * @return true if any row reported a change
	 */

	final boolean anyModified()
	{
		boolean written=false;
		
		// Every row is committed; the loop does not stop at the first change.
		for(int i=rows.length;--i>=0;)
		{
			if(rows[i].commit())
				written=true;
		}
		
		return written;
	}

	/**
	 * Resets all rows.
	 * 
	 * @see PropertyItem#reset
	 */
	
	final void resetAll()
	{
		for(int i=rows.length;--i>=0;)
			rows[i].reset();
	}
	
	/**
	 * Adds a copy of the property of every typed row to the given table and writes the row's value to it.
	 * 
	 * @param clone the table receiving the copies
	 */
	
	final void applyOptions(PropertyTable clone)
	{
		for(int i=rows.length;--i>=0;)
		{
			PropertyItem item;
			
			if((item=rows[i]).isTyped())
			{
			    Property value;
				
				// The copy, not the row's own attribute, goes into the target table and receives
				// the row's value.
				clone.addEntry(value=(Property)item.getAttribute().clone());
				
				item.writeTo(value);
			}
		}
	}
	
	/**
	 * Applies the properties of a source table to the matching typed rows.
	 * 
	 * @param src the source table
	 * 
	 * @see #applyOptions
	 */
	
	final void refreshFrom(PropertyTable src)
	{
		for(int i=0;i<rows.length;i++)
		{
			PropertyItem item;
			
			if((item=rows[i]).isTyped() && !item.isNoValue())
			{
				Property value;
				
				// Rows whose name is missing from src are left unchanged.
				if((value=src.getEntry(item.descriptor.getName()))!=null)
					item.applyTo(value,false);
			}
		}
	}

	/**
	 * Clears all rows.
	 */
	
	final void unsetAll()
	{
		for(int i=rows.length;--i>=0;)
			rows[i].clear(false);
	}

	/**
	 * Clears all rows whose property name is the given prefix or begins with it followed by a dot.
	 *
	 * @param prefix the first part of the names of the properties to clear
	 */

	final void clearPrefix(String prefix)
	{
		int fix;
		String name;
		
		fix=prefix.length();
		
		for(int i=rows.length;--i>=0;)
		{
			PropertyItem item;
			
			// Prefix "a" matches "a" and "a.b" but not "ab". An empty prefix matches only empty
			// names and names starting with a dot.
			if((name=(item=rows[i]).descriptor.getName()).startsWith(prefix) &&
				(name.length()==fix || name.charAt(fix)=='.'))
			{
				item.clear(false);
			}
		}
	}
	
	/**
	 * Determines if any row whose property name is the given prefix or begins with it followed by a dot is
	 * set by the user.
	 * 
	 * @param prefix the first part of the names of the properties to query
	 * @return true if any matching row is set
	 */
	
	final boolean anyPrefixMatch(String prefix)
	{
		int fix;
		String name;
		
		fix=prefix.length();
		
		for(int i=rows.length;--i>=0;)
		{
			PropertyItem item;
			
			if((name=(item=rows[i]).descriptor.getName()).startsWith(prefix) &&
				(name.length()==fix || name.charAt(fix)=='.') && item.isUserSet())
			{
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Determines if any row has been modified.
	 * 
	 * @return true if any row reports a modification
	 */
	
	final boolean anyFlagged()
	{
		for(int i=rows.length;--i>=0;)
		{
			if(rows[i].isModified())
				return true;
		}
		
		return false;
	}
}
