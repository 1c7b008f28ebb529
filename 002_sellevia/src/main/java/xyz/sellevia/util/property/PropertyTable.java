package xyz.sellevia.util.property;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.api.util.DocumentSink;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.MeasureUnit;
import xyz.sellevia.util.StringUtil;

/**
 * A container for managing Property values.
 *
 * @see Property
 */
public class PropertyTable extends ValueAccessor
{
    /**
     * Maps a Property's name, its description and each alternate name to the same entry. A later
     * entry with an equal key replaces the earlier mapping, so values() yields an entry once for
     * each key it holds.
     */
    private HashMap entriesByName = new HashMap();
    /**
     * This is the primary index, keyed by flags. It holds each entry once and drives iteration,
     * counting and lookup by id.
     */
    private IntHashMap entryIndex = new IntHashMap();
    /**
     * Generated ids start at Integer.MIN_VALUE and count upward, so they stay negative until about
     * 2^31 have been issued and never meet positive explicit flags. nextOrder gives each added
     * entry its insertion sequence.
     */
    private int nextId = Integer.MIN_VALUE, nextOrder = 0;

    protected ValueStore parent = null;

    private DateFormat dateFormat = null;
    
    /**
     * Options with positive flags are keyed by the Option object itself and all others by their
     * name (see addExtra).
     */
    private HashMap extras = new HashMap();

    /**
     * Constructor.
     */
    public PropertyTable()
    {
        // empty table
    }

    /**
     * Constructor.
     *
     * @param entries array of Properties to add
     */
    public PropertyTable(Property[] entries)
    {
        addEntries(entries);

        // init runs only after all entries are added, so an override sees the full table. Because
        // it is called from this constructor, it runs before subclass field initializers.
        init();
    }

    /**
     * Constructor.
     *
     * @param entryGroups array of array of Properties to add
     * @param extraGroups extras
     */
    public PropertyTable(Property[][] entryGroups, Option[][] extraGroups)
    {
        addEntryGroups(entryGroups);
        addExtraGroups(extraGroups);

        init();
    }

    /**
     * Copy constructor.
     *
     * @param content source property table
     */
    protected PropertyTable(PropertyTable content)
    {
        // Entries are cloned and attached to this table with their flags unchanged, so ids match
        // the source table. nextId is carried over below.
        Iterator it = content.entryIndex.values().iterator();

        while (it.hasNext())
        {
            Property entry = (Property)it.next();
            Property copy = (Property)entry.clone();
            copy.attach(this);

            entryIndex.put(copy.flags, copy);
            entriesByName.put(copy.getName(), copy);

            if (copy.getDescription() != null)
                entriesByName.put(copy.getDescription(), copy);

            if (copy.getAltNames() != null)
            {
                String[] names = copy.getAltNames();

                for (int i=0; i<names.length; i++)
                    entriesByName.put(names[i], copy);
            }
            
            // Group entries are registered as extras through the clone, not the source's object.
            if (copy.isGroup())
                addExtra(copy);
        }

        it = content.extras.values().iterator();

        while (it.hasNext())
        {
            Option extra = (Option)it.next();

            // Property extras were already added above as clones. Skipping them here keeps this
            // table from holding the source's Property objects.
            if (!(extra instanceof Property))
                addExtra(extra);
        }

        // Carrying nextOrder over makes entries added later sequence after the copied ones. The
        // DateFormat instance is shared with the source, not duplicated.
        nextOrder = content.nextOrder;
        nextId = content.nextId;
        dateFormat = content.dateFormat;
        defaultText = content.defaultText;

        init();
    }

    /**
     * Called after instance initialization is complete.
     */
    protected void init()
    {
        // optionally overriden
    }

    /**
     * Recalculate values for all Properties.
     */
    public final void recalcAll()
    {
        // This only clears cached values. Each value is recomputed lazily on its next read.
        Iterator it = entryIndex.values().iterator();

        while (it.hasNext())
            ((Property)it.next()).clearValue();
    }

    /**
     * Retrieve locale-correct formatter for date Properties.
     *
     * @return localized general date formatter
     */
    public final DateFormat getDateFormat()
    {
        // The formatter is created on first use with SHORT style for the default locale, then
        // reused.
        if (dateFormat == null)
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

        return dateFormat;
    }

    /**
     * Retrieve ValueStore that serves as a fallback for obtaining values.
     *
     * @return parent ValueStore
     */
    @Override
    public final ValueStore getParentStore()
    {
        return parent;
    }

    /**
     * Set ValueStore that serves as a fallback for obtaining values.
     *
     * @param parent parent ValueStore
     */
    @Override
    public void setParent(ValueStore parent)
    {
        this.parent = parent;
    }

    /**
     * Add a runtime constant or group name.
     *
     * @param extra extra to add
     */
    public final void addExtra(Option extra)
    {
        // An Option with flags <= 0 can be found by name. One with positive flags is reachable
        // only through a key equal to the Option, as with findExtra's probe.
        if (extra.getFlags() > 0)
            extras.put(extra, extra);
        else
            extras.put(extra.getName(), extra);
    }

    /**
     * Add runtime constants (see <code>addExtra(Option)</code>).
     *
     * @param array array of extras to add
     */
    public final void addExtras(Option[] array)
    {
        for (int i=0; i<array.length; i++)
            addExtra(array[i]);
    }

    /**
     * Add runtime constants in groups (see <code>addExtra(Option)</code>).
     *
     * @param array array of array of extras to add
     */
    private void addExtraGroups(Option[][] array)
    {
        for (int i=0; i<array.length; i++)
            addExtras(array[i]);
    }

    /**
     * Add runtime constants by their names.
     *
     * @param array names of extras to add
     */
    public final void addExtraNames(String[] array)
    {
        // Each name becomes a fresh Option keyed by that name, replacing any extra already stored
        // under it.
        for (int i=0; i<array.length; i++)
            extras.put(array[i], new Option(array[i]));
    }

    /**
     * Look up the extra keyed by the shared EMPTY probe option.
     *
     * @param flags flags of the extra to look up
     * @return matching extra, or <code>null</code>
     */
    public final Option findExtra(int flags)
    {
        Option extra;

        // The probe is one shared object whose flags are mutated. Locking it keeps the assignment
        // and the lookup together against other code that also locks EMPTY.
        synchronized (Option.EMPTY)
        {
            Option.EMPTY.flags = flags;
            extra = (Option)extras.get(Option.EMPTY);
        }
        
        return extra;
    }

    /**
     * Remove the extra keyed by the shared EMPTY probe option.
     *
     * @param flags flags of the extra to remove
     */
    public final void removeExtra(int flags)
    {
        // This uses the same shared-probe locking as findExtra.
        synchronized (Option.EMPTY)
        {
            Option.EMPTY.flags = flags;
            extras.remove(Option.EMPTY);
        }
    }

    /**
     * Retrieve collection of Options added. Do not modify this collection.
     *
     * @return Collection of extras
     */
    public final Collection getExtras()
    {
        return extras.values();
    }

// =============================================================
//      -------------- Property management ---------------
// =============================================================

    /**
     * Insert a Property into the content table of this source. Assigns a
     * sequence number and, if the Property has no flags, a generated id.
     *
     * @param entry Property to add
     */
    public final void addEntry(Property entry)
    {
        // A sequence is assigned on every call, so re-adding an entry gives it a new position.
        entry.sequence = nextOrder++;
        entry.attach(this);
        
        // Flags 0 means no id. A generated id is assigned before indexing because flags is the
        // key.
        if (entry.flags == 0)
            entry.flags = nextId++;

        // An entry with equal flags replaces the previous one in this index.
        entryIndex.put(entry.flags, entry);
        entriesByName.put(entry.getName(), entry);

        if (entry.getDescription() != null)
            entriesByName.put(entry.getDescription(), entry);

        if (entry.getAltNames() != null)
        {
            String[] names = entry.getAltNames();

            for (int i=0; i<names.length; i++)
                entriesByName.put(names[i], entry);
        }
        
        if (entry.isGroup())
            addExtra(entry);
    }

    /**
     * Insert copies of multiple Properties into this source table.
     *
     * @param entries Properties to add
     */
    public final void addEntries(Property[] entries)
    {
        // Clones are added, so the caller's Property objects are never attached to this table.
        for (int i=0; i<entries.length; i++)
            addEntry((Property)entries[i].clone());
    }

    /**
     * Insert multiple Properties into this source table in groups.
     *
     * @param entries array of Properties to add in groups
     */
    private void addEntryGroups(Property[][] entries)
    {
        for (int i=0; i<entries.length; i++)
            addEntries(entries[i]);
    }

    /**
     * Remove a Property by its flags.
     *
     * @param flags flags of the Property to remove
     */
    public final void removeEntry(int flags)
    {
        Property entry = (Property)entryIndex.get(flags);

        if (entry != null)
        {
            entryIndex.remove(entry.flags);
            entriesByName.remove(entry.getName());

            if (entry.getDescription() != null)
                entriesByName.remove(entry.getDescription());

            if (entry.getAltNames() != null)
            {
                String[] names = entry.getAltNames();

                for (int i=0; i<names.length; i++)
                    entriesByName.remove(names[i]);
            }
        }
    }

    /**
     * Return collection of Properties in this table. Do not modify this
     * collection.
     *
     * @return Collection of Properties
     */
    public final Collection getEntries() // for iteration
    {
        return entryIndex.values();
    }

    /**
     * Return size of this table.
     *
     * @return number of Properties in this table
     */
    public final int getCount()
    {
        return entryIndex.size();
    }

    /**
     * Check if a Property with this flags is present in this table.
     *
     * @param flags flags to check for
     * @return <code>true</code> if Property with these flags is present
     */
    public final boolean containsId(int flags)
    {
        return entryIndex.containsKey(flags);
    }

// =============================================================
//      -------------- Value management ---------------
// =============================================================

    /**
     * Retrieve a Property by its name.
     *
     * @param name name of the Property
     * @return Property with this name, or <code>null</code>
     */
    public final Property getEntry(String name)
    {
        return (Property)entriesByName.get(name);
    }

    /**
     * Retrieve a Property by its flags.
     *
     * @param flags flags of the Property to retrieve
     * @return Property with these flags, or <code>null</code>
     */
    public final Property getEntryById(int flags)
    {
        return (Property)entryIndex.get(flags);
    }

    /**
     * Propagate a value update through all entries in this table.
     *
     * @param update TypedValue to pass to all Properties
     */
    public final void applyRules(TypedValue update)
    {
        Iterator it = entryIndex.values().iterator();

        while (it.hasNext())
        {
            Property entry = (Property)it.next();

            entry.setPropertyValue(
                    update.type, update.value, update.values);
        }
    }

    /**
     * Find if a value is set directly on specified Property in the table.
     *
     * @param flags flags of Property to check
     * @return true if a value for this entry has been set
     */
    @Override
    public final boolean isSetLocally(int flags)
    {
        Property entry = (Property)entryIndex.get(flags);
        
        if (entry != null && entry.hasValue())
            return true;

        return false;
    }

    /**
     * Determine if a value is set here or specified in the parent table.
     *
     * @param flags         flags of value to look up
     * @return              <code>true</code> if set here or specified in parent
     */
    @Override
    public boolean isSpecified(int flags)
    {
        // Specified means set directly here or somewhere up the parent chain.
        if (!isSetLocally(flags) && (parent == null || !parent.isSpecified(flags)))
            return false;

        return true;
    }

    /**
     * Find if a value is available at specified Property in the table
     * or its parent.
     *
     * @param flags flags of Property to check
     * @return true if a value for this entry is available
     */
    @Override
    public final boolean hasEntry(int flags)
    {
        // Available means set directly here or available through the parent's hasEntry. A default
        // value alone does not count.
        if (!isSetLocally(flags) && !hasParentValue(flags))
            return false;

        return true;
    }

    /**
     * Resolve a value with specified flags to the table in which this value
     * is found.
     *
     * @param  flags      flags of value to look up
     * @return ValueStore which contains value with specified flags, or null
     */
    @Override
    public final ValueStore getChild(int flags)
    {
        // Resolution stops at this table when it holds a value. An entry with option 1024 and no
        // value ends the search with null instead of falling through. Absent entries defer to the
        // parent.
        Property entry = (Property)entryIndex.get(flags);

        if (entry != null)
        {
            if (entry.hasValue())
                return this;

            if (entry.hasOption(1024))
                return null;
        }

        return getParentAt(flags);
    }

    /**
     * Return current value of specified Property from the table.
     *
     * @param name  name of property to look up
     * @return      Object which is the value of Property
     */
    public final Object getValue(String name)
    {
        Object val = null;
        Property entry = (Property)entriesByName.get(name);

        // A null value marks the entry dirty. Unlike getPropertyValue, this path never consults the
        // parent, and the computed value is returned, not stored. Unknown names give null.
        if (entry != null && (val = entry.getValue()) == null)
            // nope, we're dirty. Update it.
            val = computeValue(entry);

        return val;
    }

    /**
     * Return current value of specified Property from the table.
     *
     * @param flags flags of Property
     * @return computed value of Property, or null if Property is not found
     */
    @Override
    public final Object getPropertyValue(int flags)
    {
        // Unknown flags defer entirely to the parent, which may recurse up the chain. The result
        // is null when no table supplies a value.
        Property entry = (Property)entryIndex.get(flags);
        Object val;

        if (entry != null)
        {
            if ((val = entry.getValue()) == null)
            {
                // entry is dirty! rebuild value.

                // for these types, parent value is not accessed
                if (entry.hasOption(1056))
                    val = computeValue(entry);
                else
                    // attempt to resolve value from parent first
                    if ((val = getParentValue(flags)) == null)
                        // failing that, compute our own locally
                        val = computeValue(entry);
            }
        }
        else
            // not found, resort to parent
            val = getParentValue(flags);

        return val;
    }

    /**
     * Compute value of specified Property within this table. Called when
     * no value is set. By default, this method returns the Property's
     * default value. Optionally override for custom value produced by a
     * custom Property object.
     *
     * @see Property
     *
     * @param entry Property for which to compute its value
     * @return computed value
     */
    public Object computeValue(Property entry)
    {
        // This is reached only when the entry has no value, and its result is not cached here.
        return entry.getDefaultValue();
    }

    /**
     * Determine if a value for specified Property is present in parent table.
     *
     * @param flags flags of Property to check
     * @return   <code>true</code> if a value is present in parent table
     */
    public boolean hasParentValue(int flags)
    {
        if (parent != null && parent.hasEntry(flags))
            return true;

        return false;
    }

    /**
     * Retrieve a value of specified Property from parent table.
     *
     * @param flags flags of Property to look for
     *
     * @return value of Property if found, null otherwise
     */
    public Object getParentValue(int flags)
    {
        if (parent != null)
            return parent.getPropertyValue(flags);

        return null;
    }

    /**
     * Resolve this value up the tree of ValueSources.
     *
     * @param  flags      flags of Property to resolve
     * @return Object which is the source of this value, or NULL if no source
     *          currently contains this value
     */
    protected ValueStore getParentAt(int flags)
    {
        if (parent != null)
            return parent.getChild(flags);

        return null;
    }

    /**
     * Determine if this table has a parent ValueStore.
     *
     * @return true if a parent is set
     */
    public boolean hasParent()
    {
        if (parent != null)
            return true;

        return false;
    }

    /**
     * Retrieve a list of values included in a multi-valued object.
     *
     * @param entry     Property whose values to return
     * @return          array of values for this Property
     */
    public int[] getIndexes(Property entry)
    {
        return entry.getEnumValues();
    }

    /**
     * Mark dirty a value of specified Property, so it will be recalculated
     * on next get().
     *
     * @param flags flags of Property to mark dirty
     */
    public final void refreshAt(int flags)
    {
        Property entry = (Property)entryIndex.get(flags);

        if (entry != null)
            entry.clearValue();
    }

    /**
     * Assign a value for a Property in this table.
     *
     * @param name name of Property to assign value of
     * @param value value to assign
     */
    public final void setValue(String name, Object value)
    {
        Property prop = (Property)entriesByName.get(name);

        if (prop != null)
            prop.setValue(value);
    }

    /**
     * Assign a value for a Property in this table.
     *
     * @param flags flags of Property to assign value of
     * @param value value to assign
     */
    public final void setValueAt(int flags, Object value)
    {
        Property entry = (Property)entryIndex.get(flags);

        if (entry != null)
            entry.setValue(value);
    }

    /**
     * Assign an integer value to a Property with specified flags in
     * this table.
     *
     * @param flags flags of Property
     * @param value integer value to set
     */
    public final void setIntValue(int flags, int value)
    {
        setValueAt(flags, MathUtil.toInteger(value));
    }

    /**
     * Assign a float value to a Property with specified flags in
     * this table.
     *
     * @param flags flags of Property
     * @param value float value to set
     */
    public final void setFloatValue(int flags, float value)
    {
        setValueAt(flags, Float.valueOf(value));
    }

    /**
     * Assign a boolean value named Property in this table.
     *
     * @param name name of Property to set
     * @param value boolean value to set
     */
    public final void setBooleanValue(String name, boolean value)
    {
        setValue(name, value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Assign a boolean value to a Property with specified flags in this table.
     *
     * @param flags flags of Property
     * @param value boolean value to set
     */
    public final void setBooleanAt(int flags, boolean value)
    {
        setValueAt(flags, value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Retrieve a String value from a named Property in this table.
     * If target Property is not present, returns NULL.
     *
     * @param name name of Property to retrieve value of
     * @return String value of Property
     */
    public final String getString(String name)
    {
        // Throws ClassCastException when the value is not a String. Unknown names give null.
        return (String)getValue(name);
    }

    /**
     * Retrieve an Number value from a named Property in this table.
     * If target Property is not present, returns 0. If value is not
     * a Number, returns 0.
     *
     * @param name name of Property to retrieve value of
     * @return integer value of Property
     */
    public final int getInt(String name)
    {
        Object asObj = getValue(name);

        if (asObj instanceof Number)
            return ((Number)asObj).intValue();

        return 0;
    }

    /**
     * Retrieve a boolean value from a named Property in this table.
     * If target Property is not present, returns FALSE.
     *
     * @param name name of Property to retrieve value of
     * @return boolean value of Property
     */
    public final boolean getBoolean(String name)
    {
        // Compares by identity, so only the canonical Boolean.TRUE counts. setBooleanValue always
        // stores canonical instances.
        return (getValue(name) == Boolean.TRUE) ? true : false;
    }

    /**
     * Retrieve an array of values form a named Property in this table.
     * If target Property is not present, returns NULL.
     *
     *
     * @param name name of Property to retrieve value of
     * @return Object array, or NULL
     */
    public final Object[] getArray(String name)
    {
        Object array = getValue(name);

        if (array instanceof Object[])
            return (Object[])array;

        return null;
    }

    /**
     * Check if table matches a set of conditions.
     *
     * @param thisIndex index in this table which contains an index key
     * @param includes an array of flags to match exactly
     * @param excludes entries that must not match the associated value
     * @return true if all conditions are met
     */
    public final boolean matches(int thisIndex, int[] includes, int[] excludes)
    {
        // Null includes imposes no include condition, while an empty includes array matches
        // nothing. Excludes are checked only after includes pass. Example: includes {3, 7} and
        // excludes {9} match when 3 or 7 matches and 9 does not.
        boolean match = true;

        if (includes != null)
        {
            match = false;

            for (int i=0; i<includes.length; i++)
                if (matchesIndex(thisIndex, includes[i]))
                {
                    match = true;
                    break;
                }
        }

        if (match && excludes != null)
            for (int i=0; i<excludes.length; i++)
                if (matchesIndex(thisIndex, excludes[i]))
                    return false;

        return match;
    }

    /**
     * Matches this table against an index key. Must be overridden in
     * descendants that intend to support "matches" operator.
     *
     * @param thisIndex index in this table which contains an index key
     * @param thatIndex index (if present) to compare the key against
     * @return true if they match
     */
    public boolean matchesIndex(int thisIndex, int thatIndex)
    {
        // With this default, matches returns false whenever includes is non-null and true when
        // includes is null.
        return false;
    }

    /**
     * Convert table contents in the vicinity of <code>old</code> units
     * into the neighborhood of <code>now</code> units. This involves
     * converting all relevant sizes into <code>now</code> units
     * and rounding them to the closest value possible via <code>now</code>.
     * 
     * @see MeasureUnit#roundToUnit(float)
     * 
     * @param old  unit to convert from
     * @param now  unit to convert to
     */
    protected final void remapFloats(MeasureUnit old, MeasureUnit now)
    {
        Iterator it = entryIndex.values().iterator();

        while (it.hasNext())
        {
            Property prop = (Property)it.next();

            // Only entries of subtype 2 (length) are converted. Each number goes from old units to
            // points to now units, then is rounded by now. With option 512 the set value is left
            // as is, but the default is always converted. Both must be Numbers; a null default
            // throws.
            if (prop.getSubtype() == 2)
            {
                if (!prop.hasOption(512) && prop.hasValue())
                {
                    prop.setValue(
                        Float.valueOf(now.roundToUnit(
                            now.fromPoints(old.toPoints(
                            ((Number)prop.getValue()).floatValue())))));
                }

                prop.setDefaultValue(
                    Float.valueOf(now.roundToUnit(
                        now.fromPoints(old.toPoints(
                        ((Number)prop.getDefaultValue()).floatValue())))));
            }
        }
    }

    /**
     * Merge values from another table, matching entries by their flags.
     * 
     * @param src table to get values from
     * @return true if values were actually merged
     */
    public final boolean mergeFrom(PropertyTable src)
    {
        // Every entry is offered a merge. The source entry is null when src has no entry with the
        // same flags, and it is passed through unchanged.
        boolean anyUpdated = false;
        Iterator it = entryIndex.values().iterator();

        while (it.hasNext())
        {
            Property prop = (Property)it.next();
            Property merge = src.getEntryById(prop.getFlags());

            if (prop.merge(merge))
                anyUpdated = true;
        }
        
        return anyUpdated;
    }

    /**
     * Determine if a custom value is stored at specified Property.
     *
     * @param flags flags of Property to check
     * @return true if a custom value is stored
     */
    public boolean isSet(int flags)
    {
        Property entry = (Property)entryIndex.get(flags);
        // Checks only the stored customValue, independent of the cached value and of the parent.
        return (entry != null && entry.value != null);
    }

    /**
     * Return stored value of specified Property
     *
     * @return Object stored value, or <code>null</code> if not found
     */
    public Object getCustomValue(int flags)
    {
        Object val = null;
        Property entry = (Property)entryIndex.get(flags);
        
        // Unknown flags give null. An entry with no stored value falls back to its default.
        if (entry != null && (val = entry.value) == null)
            val = entry.getDefaultValue();
        
        return val;
    }

    /**
     * Assign stored value of specified Property in the table.
     *
     * @param  value value to store
     * @param flags flags of Property to set value of
     */
    public void setCustomValue(int flags, Object value)
    {
        Property entry = (Property)entryIndex.get(flags);
        
        if (entry != null)
            entry.value = value;
    }
    
    protected String defaultText = StringUtil.EMPTY;

    /**
     * Assign text to a default block of this table.
     *
     * @param text text to assign
     */
    public final void setDefaultText(String text)
    {
        // Null becomes the empty string, so this setter never stores null.
        defaultText = (text != null) ? text : StringUtil.EMPTY;
    }

    /**
     * Retrieve default text assigned to this block.
     * @see #setDefaultText
     *
     * @return default text
     */
    public String getDefaultText()
    {
        return defaultText;
    }

// =============================================================
//         ---------- Persistence mechanism ----------
// =============================================================

    /**
     * Load all relevant properties from a source.
     *
     * @param src source from which values will be copied
     * @param keyPrefix prefix to use in lookup action
     */
    public final void loadProperties(DocumentSink src, String keyPrefix)
    {
        // The key is the trimmed prefix followed by the entry name. The buffer is cut back to
        // keyEnd before each name. Example: prefix " page. " and name "width" give "page.width".
        StringBuffer key = new StringBuffer();

        if (keyPrefix != null)
            key.append(keyPrefix.trim());

        int keyEnd = key.length();

        Iterator it = entriesByName.values().iterator();
        
        while (it.hasNext())
        {
            Property entry = (Property)it.next();
            
            // Entries with option 16 are not loaded. An entry held under several keys is visited
            // once per key but always looks up its own name.
            if (!entry.hasOption(16))
            {
                key.setLength(keyEnd);
                key.append(entry.getName());

                String val = src.getProperty(key.toString());

                if (val != null)
                    try
                    {
                        // On a parse failure the raw text is kept in pendingValue, and customValue
                        // stays as it was.
                        entry.value = entry.parse(val);
                    }
                    catch (Exception e)
                    {
                        entry.pendingValue = val;
                    }
            }
        }
    }

    /**
     * Copy values contained at all positions in another ValueStore.
     * Matching is by value flags.
     *
     * @param src ValueStore to copy from
     */
    public final void copyValuesFrom(ValueStore src)
    {
        Iterator it = entryIndex.values().iterator();

        while (it.hasNext())
        {
            Property prop = (Property)it.next();
            int flags = prop.getFlags();

            // Only values set directly in src are copied. Values that src would inherit from its
            // parent are not.
            if (src.isSetLocally(flags))
                prop.setValue(src.getPropertyValue(flags));
        }
    }


    /**
     * Save all relevant present property values into a destination.
     *
     * @param dest destination to save table contents into
     * @param keyPrefix prefix to use in store action
     */
    public final void saveProperties(DocumentSink dest, String keyPrefix)
    {
        StringBuffer key = new StringBuffer();
        
        if (keyPrefix != null)
            key.append(keyPrefix.trim());

        int keyEnd = key.length();

        // build up a string with given prefix; reuse a buffer by chunking
        // it at key boundary

        Iterator it = entriesByName.values().iterator();

        while (it.hasNext())
        {
            Property entry = (Property)it.next();

            key.setLength(keyEnd);
            key.append(entry.getName());

            // Entries without a value have their key removed, so an older stored value does not
            // outlive a cleared one. Unlike loadProperties, entries with option 16 are saved too.
            if (entry.hasValue())
                dest.setProperty(key.toString(), entry.toString());
            else
                dest.remove(key.toString());
        }
    }
    
    /**
     * Sorts entries into order according to their names.
     * 
     * @param entries list of Options
     */
    public static void sortEntries(List entries)
    {
        // Sorts in place. Every element must be an Option with a non-null name.
        Collections.sort(entries, new NameComparator());
    }
}
