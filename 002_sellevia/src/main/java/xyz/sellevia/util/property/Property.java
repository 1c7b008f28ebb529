/*
 * Models one configurable setting: a value that is checked and converted against a numeric type
 * code (an index into typeNames), may hold a list when multi-valued, and falls back to a default.
 * Text enters through parse, which splits lists at the separators and hands each piece to
 * parseValue; objects enter through setValue, which runs normalize before storing. When option
 * 0x200 is set and a PropertyTable is attached, the value lives in that table, keyed by flags,
 * instead of the local field. Changing the type with setType, setEnumType or setStringType
 * re-validates the held value through applyPending, which parks anything that no longer fits in
 * pendingValue. Output runs the other way, through describe, joinValues and formatValue.
 */
package xyz.sellevia.util.property;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.PathUrlUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
* A typed property, single- or multi-valued, with options,
* a default value and a pending (not yet accepted) value.
*/
public class Property extends Option implements Cloneable, Comparable {
    /**
     * A Class object obtained by building a throwaway instance through the protected no-argument
     * constructor when the class is initialized; that instance has type 0 and no default.
     */
    public static final Class propertyClass = new Property().getClass();
    
    // boolean options (for quick checks)
    public static final TypedValue hiddenFlag = new TypedValue(32);
    public static final TypedValue requiredFlag = new TypedValue(64);
    public static final TypedValue boundFlag = new TypedValue(512);
    public static final TypedValue readOnlyFlag = new TypedValue(256);
    public static final TypedValue disabledFlag = new TypedValue(1024);
    static {
        new TypedValue(2048);  // created but not kept
    }
    public static final TypedValue visibleFlag = new TypedValue(4096);
    public static final TypedValue sortedFlag = new TypedValue(8192);
    public static final TypedValue markedFlag = new TypedValue(16384);
    public static final TypedValue allowEmptyFlag = new TypedValue(524288);
    public static final TypedValue lockedFlag = new TypedValue(1048576);
    public static final TypedValue levelFlag = new TypedValue(2048);
    // list items are merged at their separators (option 0x20000 of normalize)
    public static final TypedValue mergeFlag = new TypedValue(131072);
    // zero counts as no value (option 0x200000 of normalize)
    public static final TypedValue noneValue = new TypedValue(2097152);
    public static final TypedValue fontNames = new TypedValue(5,
        new String[] {"Serif", "SansSerif", "Monospaced", "Dialog", "DialogInput"});
    
    public static final TypedValue trueDefault = new TypedValue(4, true);
    public static final TypedValue blackDefault = new TypedValue(4, Color.black);
    public static final TypedValue grayDefault = new TypedValue(4, Color.gray);
    public static final TypedValue zeroNumber = new TypedValue(4, MathUtil.ZERO_NUMBER);
    public static final TypedValue defaultNumber = new TypedValue(4, MathUtil.DEFAULT_NUMBER);

    public static final TypedValue stackedFlags = new TypedValue(768);
    public static final TypedValue multiFlags = new TypedValue(528);
    public static final TypedValue dimensionZero = new TypedValue(11, 0);
    static {
        new TypedValue(11, 1);  // created but not kept
    }
    public static final TypedValue singleUnit = new TypedValue(2, 1);
    public static final TypedValue pointUnit = new TypedValue(2, 2);
    static {
        new TypedValue(2, 3);  // created but not kept
    }

    /**
     * Indexed by the type field: 0 void, 1 string, 2 text, 3 number, 4 integer, 5 boolean, 8
     * color, 9 to 11 paths, 12 date, 13 object. Both 6 and 7 read enum; the code treats 6 as an
     * enum whose value is an Integer from enumValues and 7 as one whose value is a String from
     * stringValues.
     */
    public static final String[] typeNames = {
        "void",
        "string",
        "text",
        "number",
        "integer",
        "boolean",
        "enum",
        "enum",
        "color",
        "file pathname",
        "file pathnames",
        "directory pathname",
        "date",       //java.util.Date
        "object"
    };
    public static final String[] typeConstraints = {
        null, "nonnegative", "length", "font name"
    };
    
    /**
     * Tie-breaker for compareTo when priorities are equal; this class assigns it only when copying
     * another property.
     */
    int sequence;
    /**
     * First key of compareTo, where lower priorities sort first; it starts at 0 and this class
     * offers no setter.
     */
    private int priority = 0;
    /**
     * Set by attach. Besides holding linked values, it supplies the date format for type 12 and,
     * under option 0x2000, the base text that paths are made relative to or resolved against, so
     * those cases need a store attached.
     */
    protected PropertyTable store = null;
    protected int type;                  // index into typeNames
    /**
     * Extra type detail stored by the constructors, setType and option id 1; nothing in this class
     * branches on it apart from the equality checks in setType and setEnumType.
     */
    protected int subtype = 0;
    private int unit = 0;                // 1: percent, 2: points, 3: pixels
    private String unitSuffix = null;    // known suffix shown after the property value
    /**
     * When true, the value, default and pending value are arrays typed by newArray, and text is
     * split and joined with the separators.
     */
    private boolean multiValued;
    /**
     * Read by joinValues and parseValues; any character listed here splits a list, except that a
     * space is dropped rather than splitting.
     */
    private String separators = "\n;";  // default list separators
    /**
     * Bitmask of switches tested across the class: 0x200 links to the store, 0x1000 writes and
     * reads enums as numbers, 0x2000 makes paths store-relative, 0x8000 to 0x80000 shape strings,
     * 0x100000 turns empty lists into null, 0x200000 treats zero as no value, 0x400000 enables
     * backslash escaping in lists, and 0x800000 fills in a default when there is none.
     */
    private int options = 0;
    /**
     * Cached result of option 0x200 combined with a non-null store; attach, setOption and
     * setOptionMask recompute it, and getValue, setValue, clearValue and hasValue all branch on
     * it.
     */
    private boolean linked = false;
    /**
     * The local value, used only while not linked; for multi-valued properties it is an array.
     * Null means no value, in which case getValueOrDefault returns defaultValue.
     */
    protected Object value = null;
    private boolean dimensioned = false;
    private int displayMode = 0, indent = 0, childIndent = 0;
    private boolean notifiesChange = false;
    private int dimension = 0;
    /**
     * Holds a value that failed validation: normalize puts rejected enum values here, and
     * applyPending parks a value that no longer fits after a type change, so a later type change
     * can try it again.
     */
    protected Object pendingValue = null;
    /**
     * Returned by getValueOrDefault when no value is held; setDefaultValue normalizes it and
     * substitutes createDefault when the result is null.
     */
    private Object defaultValue;
    /**
     * A list set through option id 5 and returned as is; nothing in this class validates values
     * against it.
     */
    private Object[] valueArray = null;
    /**
     * Parallel to enumNames for type 6: the number at index i is what the property holds when the
     * name at index i is chosen.
     */
    private int[] enumValues = null;
    private String[] enumNames = null;
    /**
     * Allowed values of a type 7 property. Lookups compare by reference after interning, so
     * entries must be interned strings to match.
     */
    private String[] stringValues = null;
    /**
     * Optional per-index labels for enumValues or stringValues; a shorter array leaves the later
     * indices to fall back to the enum names or the raw value.
     */
    private String[] displayNames = null;
    private HashMap attributeMap = null;  // optional, for client-specific property attributes
    protected String description = null;
    /**
     * Set through option id 9, either as one name wrapped in a new array or as the given array.
     */
    private String[] altNames = null;
    /**
     * Called with this property after each local value change made by setValue, clearValue or
     * applyPending.
     */
    private ElementListener listener = null;
    
    //--------------- constructors ---------------------------
    
    public Property(
        int flags,
        String name,
        int type,
        boolean multiValued) {
        initialize(flags, name, type, 0, multiValued, null);
    }

    public Property(
        int flags,
        String name,
        int type,
        int subtype,
        boolean multiValued) {
        initialize(flags, name, type, subtype, multiValued, null);
    }

    public Property(
        String name,
        int type
        ) {
        initialize(0, name, type, 0,
                false, null);
    }

    public Property(
        String name,
        int type,
        int subtype
        ) {
        initialize(0, name, type, subtype,
                false, null);
    }
    
    public Property(
        String name,
        int type,
        TypedValue option) {
        initialize(0, name, type, 0,
                false, new TypedValue[] {option});
    }
    
    public Property(
        String name,
        int type,
        TypedValue option1,
        TypedValue option2) {
        initialize(0,
                name, type, 0,
                false, new TypedValue[] {option1,option2});
    }
    
    /**
    * Always creates a string property.
    */
    public Property(
        String name,
        int type,
        TypedValue option1,
        TypedValue option2,
        TypedValue option3) {
        initialize(0,
                name, 1, 0,
                false, new TypedValue[] {option1,option2,option3});
    }
    
    /**
    * Always creates a multi-valued property.
    */
    public Property(
        String name,
        int type,
        boolean multiValued,
        TypedValue option1,
        TypedValue option2) {
        initialize(0,
                name, type, 0,
                true, new TypedValue[] {option1,option2});
    }

    public Property(
        String name,
        int type,
        int subtype,
        TypedValue option) {
        initialize(0, name, type,
                subtype, false, new TypedValue[] {option});
    }

    /**
    * Creates an enumeration property whose value is an integer.
    */
    public Property(
        String name,
        int[] enumValues,
        String[] enumNames) {
        // enumValues must have at least one entry, because initEnum takes its first entry as the
        // default.
        initEnum(0, name, enumValues, enumNames, 0, false, null);
    }
    
    /**
    * Creates an enumeration property whose value is a String.
    */
    public Property(
        int flags,
        String name,
        String[] enumNames,
        boolean multiValued) {
        // Sets the fields directly rather than through initialize, so the default below is stored
        // without passing through normalize; a single-valued property defaults to the first name,
        // and an empty name list gives the empty string.
        this.flags = flags;
        this.name = name;
        this.type = 7;
        this.multiValued = multiValued;
        // The array returned by internAll is kept, since indexOfStringValue compares values by
        // reference against these entries.
        stringValues = StringUtil.internAll(enumNames);
        defaultValue = ((enumNames.length > 0)? enumNames[0]: StringUtil.EMPTY);
        applyOptions(null);
    }

    protected Property() {
    }
    
    /**
     * Copies field by field; the arrays and the attribute map are shared with shell rather than
     * duplicated, so changing an element through one property is seen by the other. The store,
     * listener, pending value, dimension and display settings are not copied and keep their
     * initial values.
     */
    protected Property(Property shell) {
        super(shell);
        
        // shallow copy
        this.sequence = shell.sequence;
        this.priority = shell.priority;
        this.type = shell.type;
        this.subtype = shell.subtype;
        this.unit = shell.unit;
        this.unitSuffix = shell.unitSuffix;
        this.multiValued = shell.multiValued;
        this.separators = shell.separators;
        this.options = shell.options;
        this.linked = shell.linked;
        this.value = shell.value;
        this.defaultValue = shell.defaultValue;
        this.valueArray = shell.valueArray;
        this.enumValues = shell.enumValues;
        this.enumNames = shell.enumNames;
        this.stringValues = shell.stringValues;
        this.displayNames = shell.displayNames;
        this.attributeMap = shell.attributeMap;
        this.description = shell.description;
        this.altNames = shell.altNames;
    }

    /**
     * The type and multiValued must be assigned before setDefaultValue, since normalize and
     * createDefault both switch on them; options run last so that one carrying id 4 can replace
     * the default just made.
     */
    protected final void initialize(
        int flags,
        String name,
        int type,
        int subtype,
        boolean multiValued,
        TypedValue[] options
        ) {
        this.flags = flags;
        this.name = name;
        this.type = type;
        this.subtype = subtype;
        this.multiValued = multiValued;
        setDefaultValue(null);
        applyOptions(options);
    }
    
    /**
     * Takes enumValues[0] as the default, so an empty enumValues array throws; enumNames is
     * interned for the reference lookup in parseValue.
     */
    protected final void initEnum(
        int flags,
        String name,
        // required:
        int[] enumValues,
        String[] enumNames,
        // optional:
        int subtype,
        boolean multiValued,
        TypedValue[] options
        ) {
        this.flags = flags;
        this.name = name;
        this.type = 6;
        this.subtype = subtype;
        this.multiValued = false;
        this.enumValues = enumValues;
        this.enumNames = StringUtil.internAll(enumNames);
        this.displayNames = null;
        defaultValue = MathUtil.toInteger(enumValues[0]);
        applyOptions(options);
    }
    
    // "shallow copy"
    @Override
    public Object clone() {
        // Relies on the copy constructor, so the clone shares its arrays and attributes with this
        // property.
        return new Property(this);
    }
    
    @Override
    public String toString() {
        // Reads the local field rather than getValue, and shows the default when that field is
        // null.
        return describe(value != null? value : defaultValue);
    }

    /**
     * Recomputes linked so that a property whose 0x200 option was set before it had a store
     * becomes linked once attached, and stops being linked when attached to null.
     */
    final void attach(PropertyTable store) {
        this.store = store;
        linked = (((options & 0x200) != 0) && this.store != null);
    }
    
    // caller to make sure property type is properly set prior to assigning defaultValue
    public final void setDefaultValue(Object value) {
        // Example: for an integer property with option 0x200000, a default of 0 normalizes to null
        // and is then replaced by the result of createDefault.
        this.defaultValue = normalize(value);
        if (defaultValue == null) {
            defaultValue = createDefault();
        }
    }
    
    public final void setDefaultInt(int def) {
        setDefaultValue(MathUtil.toInteger(def));
    }
    
    public final void setDefaultBoolean(boolean def) {
        setDefaultValue(def? Boolean.TRUE: Boolean.FALSE);
    }
    
    /**
     * Multi-valued properties default to an empty array of the element type. Single-valued enum
     * (6), date (12) and void (0) properties get null here; enums receive their default from
     * initEnum or setEnumType instead.
     */
    protected Object createDefault() {
        Object value = null;
        if (multiValued) {
            value = newArray(0);
        }
        else {
            switch (type) {
                case 2:
                case 1:
                case 9:
                case 10:
                case 11:
                case 13:
                    value = StringUtil.EMPTY;
                    break;
                case 8:
                    value = Color.white;
                    break;
                case 3:
                    value = MathUtil.FLOAT_ZERO;
                    break;
                case 4:
                    value = MathUtil.INTEGER_ZERO;
                    break;
                case 5:
                    value = Boolean.FALSE;
                    break;
                case 7:
                    value = StringUtil.EMPTY;
                    break;
                default:
                    break;
            }
        }
        return value;
    }
    
    /**
     * The array class matches what accepts allows for each type, so storing an accepted element
     * can't raise ArrayStoreException. Types 0 and 13 get a plain Object array.
     */
    public final Object[] newArray(int length) {
        Object[] array;
        switch (type) {
            case 2:
            case 1:
            case 7:
            case 9:
            case 10:
            case 11:
                array = new String[length];
                break;
            case 3:
            case 4:
            case 6:
                array = new Number[length];
                break;
            case 5:
                array = new Boolean[length];
                break;
            case 8:
                array = new Color[length];
                break;
            case 12:
                array = new Date[length];
                break;
            default:
                array = new Object[length];
                break;
        }
        return array;
    }
    
    // Converts the value to the property's type; multi-valued properties get an array.
    public final Object coerce(Object value) {
        // Unlike normalize and parse, this never rejects: unfit elements become a fallback for the
        // type or are dropped. A single non-array value given to a multi-valued property is
        // wrapped in a one-element array first.
        int valueLength;
        if (value == null) {
            return null;
        }
        else if (multiValued) {
            Object[] sourceArray;
            if (value instanceof Object[]) {
                sourceArray = (Object[])value;
                valueLength = sourceArray.length;
            }
            else {
                sourceArray = new Object[1];
                sourceArray[0] = value;
                valueLength = 1;
            }
            Object[] targetArray;
            switch (type) {
                case 1:
                case 2:
                case 7:
                case 9:
                case 10:
                case 11:
                    // A source array already of the target class is reused and its elements
                    // rewritten in place, so the caller's array may change.
                    if (sourceArray instanceof String[]) {
                        targetArray = sourceArray;
                    }
                    else {
                        targetArray = new String[valueLength];
                    }
                    // Null elements become empty strings; any other object is replaced by its
                    // toString.
                    for (int i=valueLength; --i >= 0; ) {
                        Object obj = sourceArray[i];
                        targetArray[i] = ((obj != null)? obj.toString(): StringUtil.EMPTY);
                    }
                    break;
                case 3:
                case 4:
                case 6:
                    if (sourceArray instanceof Number[]) {
                        targetArray = sourceArray;
                    }
                    else {
                        targetArray = new Number[valueLength];
                    }
                    // Any element that is not a Number, null included, becomes zero.
                    for (int i=valueLength; --i >= 0; ) {
                        Object obj = sourceArray[i];
                        targetArray[i] = ((obj instanceof Number)? obj: MathUtil.INTEGER_ZERO);
                    }
                    break;
                case 5:
                    if (sourceArray instanceof Boolean[]) {
                        targetArray = sourceArray;
                    }
                    else {
                        targetArray = new Boolean[valueLength];
                    }
                    for (int i=valueLength; --i >= 0; ) {
                        Object obj = sourceArray[i];
                        targetArray[i] = ((obj instanceof Boolean)? obj: Boolean.FALSE);
                    }
                    break;
                case 8:
                    if (sourceArray instanceof Color[]) {
                        targetArray = sourceArray;
                    }
                    else {
                        targetArray = new Color[valueLength];
                    }
                    // Colors are compacted rather than replaced: non-Color elements are skipped
                    // and index counts the kept ones. Example: red, "x", blue gives index 2, and
                    // the array is cut to red, blue.
                    int index = 0;
                    for (int i=0; i < valueLength; i++) {
                        Object obj = sourceArray[i];
                        if (obj instanceof Color) {
                            targetArray[index++] = obj;
                        }
                    }
                    if (index != valueLength) {
                        targetArray = MathUtil.truncate(targetArray, index);
                    }
                    break;
                case 12:
                    if (sourceArray instanceof Date[]) {
                        targetArray = sourceArray;
                    }
                    else {
                        targetArray = new Date[valueLength];
                    }
                    index = 0;
                    for (int i=0; i < valueLength; i++) {
                        Object obj = sourceArray[i];
                        if (obj instanceof Date) {
                            targetArray[index++] = obj;
                        }
                    }
                    if (index != valueLength) {
                        targetArray = MathUtil.truncate(targetArray, index);
                    } 
                    break;
                default:
                    targetArray = sourceArray;
                    break;
            }
            return targetArray;
        }
        else {
            // Single values: non-strings are converted with toString, non-numbers become zero and
            // non-booleans false, while a wrong-class color or date becomes null. Types 0 and 13
            // pass through unchanged.
            switch (type) {
                case 1:
                case 2:
                case 7:
                case 9:
                case 10:
                case 11:
                    if (!(value instanceof String)) {
                        value = value.toString();  // non-null object
                    }
                    break;
                case 3:
                case 4:
                case 6:
                    if (!(value instanceof Number)) {
                        value = MathUtil.INTEGER_ZERO;
                    }
                    break;
                case 5:
                    if (!(value instanceof Boolean)) {
                        value = Boolean.FALSE;
                    }
                    break;
                case 8:
                    if (!(value instanceof Color)) {
                        value = null;
                    }
                    break;
                case 12:
                    if (!(value instanceof Date)) {
                        value = null;
                    }
                    break;
                default:
                    break;
            }
        }
        return value;
    }
    
    /**
     * Each option's type selects the branch of setPropertyValue, with its value and values as the
     * arguments; options apply in array order, so a later one overrides an earlier one with the
     * same id.
     */
    private void applyOptions(TypedValue[] options) {
        if (options != null) {
            TypedValue[] valueArray = options;
            for (TypedValue nv: valueArray) {
                setPropertyValue(nv.type, nv.value, nv.values);
            }
        }
    }
    
    // NOTE: neither 'value' nor 'valueArray' is required to match 'type'
    public final void setProperty(int propertyId, Object[] values) {
        // Passes a null value, which suits the ids that read the array: 5, 6, and 7 or 9 in their
        // array form.
        setPropertyValue(propertyId, null, values);
    }
    
    /**
     * The id picks the attribute to set. Ids 1, 2 and 11 expect a Number, 3, 8, 9 and 10 a String,
     * 7 a NamedValue, and any id not listed is treated as an option bit mask whose value must be a
     * Boolean; a value of the wrong class throws ClassCastException.
     */
    public final void setPropertyValue(int propertyId, Object value, Object[] valueArray) {
        switch (propertyId) {
            case 11:
                setDimensioned(true);
                // Id 11 both turns dimensioned on and records the number.
                setDimension(((Number)value).intValue());
                break;
            case 1:
                subtype = ((Number)value).intValue();
                break;
            case 4:
                setDefaultValue(value);
                break;
            case 5:
                this.valueArray = valueArray;
                break;
            case 6:
                displayNames = (String[])valueArray;
                break;
            case 7:
                if (value != null) {
                    NamedValue nv = (NamedValue)value;
                    setAttribute(nv.name, nv.value);
                }
                else {
                    for (NamedValue nv: (NamedValue[])valueArray) {
                        setAttribute(nv.name, nv.value);
                    }
                }
                break;
            case 2:
                unit = ((Number)value).intValue();
                break;
            case 3:
                if (value != null) {
                    // A suffix that is blank after trimming is stored as null, so getUnitSuffix
                    // falls back to the unit code.
                    this.unitSuffix = ((String)value).trim();
                    if (unitSuffix.length() == 0)
                        unitSuffix = null;
                }
                else {
                    this.unitSuffix = null;
                }
                break;
            case 10:
                this.label = (String)value;
                break;
            case 8:
                this.description = (String)value;
                break;
            case 9:
                if (value != null) {
                    this.altNames = new String[1];
                    altNames[0] = (String)value;
                }
                else {
                    this.altNames = (String[])valueArray;
                }
                break;
            default:
                // any other id is a boolean option flag
                setOption(propertyId, ((Boolean)value).booleanValue());
                break;
        }
    }
    
    /**
     * propertyId is a bit mask; turning it on ORs it into options, turning it off clears those
     * bits. The mask may hold several bits at once, and each side effect below is checked on its
     * own.
     */
    public final void setOption(int propertyId, boolean mask) {
        if (mask) {
            options |= propertyId;
            // With option 0x800000 turned on and no value held, setValue(null) runs normalize on
            // null; for a date property that gives the current time.
            if (((propertyId & 0x800000) != 0) && !hasValue()) {
                setValue(null);  //creates default
            }
            // linked is only set when a store is already attached; otherwise attach sets it later.
            if ((propertyId & 0x200) != 0) {
                if (store != null) {
                    linked = true;
                    return;
                }
            }
        }
        else {
            options &= ~propertyId;
            if ((propertyId & 0x200) != 0) {
                linked = false;
            }
        }
    }
    
    /**
     * Replaces only the bits in propertyId with the matching bits of mask. Example: propertyId
     * 0x18000 with mask 0x8000 turns 0x8000 on and 0x10000 off, leaving all other options alone.
     * Unlike setOption, it re-derives linked and the default fill from the resulting options.
     */
    public final void setOptionMask(int propertyId, int mask) {
        options &= ~propertyId;
        options |= (propertyId & mask);
        if (((options & 0x800000) != 0) && !hasValue()) {
            setValue(null);  //creates default
        }
        linked = (((options & 0x200) != 0) && (store != null));
    }
    
    /**
     * True when any bit of propertyId is set, not all of them; hasOption(0x18000) is true with
     * only 0x8000 on.
     */
    public final boolean hasOption(int propertyId) {
        if ((options & propertyId) != 0) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * The map is created on first use, so getAttribute returns null until some attribute has been
     * set.
     */
    private void setAttribute(String name, Object value) {
        if (attributeMap == null) {
            attributeMap = new HashMap();
        }
        attributeMap.put(name, value);
    }
    
    public final Object getAttribute(String name) {
        if (attributeMap != null) {
            return attributeMap.get(name);
        }
        return null;
    }
    
    /**
    * Changes the type of a non-enum property; enum types are ignored.
    * Returns true if anything was changed.
    */
    public final boolean setType(
        int type,
        int subtype,
        boolean multiValued,
        boolean force  // re-applies the value even if unchanged
        ) {
        // Enum types 6 and 7 are refused here; setEnumType and setStringType handle them, since
        // they also carry the lists of allowed values.
        if (type != 6 && type != 7) {
            if (this.type == type && this.subtype == subtype && this.multiValued == multiValued) {
                if (force) {
                    applyPending();
                }
                return false;
            }
            this.type = type;
            this.subtype = subtype;
            this.multiValued = multiValued;

            // applyPending runs before the new default is made, so the held value is re-checked
            // under the new type. Example: switching a string property holding "12" to integer
            // parses it to the Integer 12; if it held "abc" instead, parsing throws, the value is
            // cleared and "abc" waits in pendingValue.
            applyPending();        
            setDefaultValue(null);
            return true;
        }
        return false;
    }
    
    /**
     * Switches to an integer enum and is reached through copyFrom. It reports false when type,
     * subtype, multiValued and both lists already match, using Arrays.equals, so two null lists
     * compare as equal.
     */
    private boolean setEnumType(
        // target enum type:
        int[] enumValues,
        String[] enumNames,
        // attributes:
        int subtype,
        boolean multiValued,
        boolean force
        ) {
        StringUtil.internAll(enumNames);

        if (this.type == 6
        && this.subtype == subtype
        && this.multiValued == multiValued
        && Arrays.equals(this.enumValues, enumValues)
        && Arrays.equals(this.enumNames, enumNames)) {
            return false;
        }
        else {
            this.type = 6;
            this.subtype = subtype;
            this.multiValued = multiValued;
            this.enumValues = enumValues;
            this.enumNames = enumNames;
            this.displayNames = null;

            applyPending();
            // The default is set after applyPending and directly, without normalize: an empty
            // array when multi-valued, otherwise the Integer of the first enum value, so
            // enumValues must not be empty.
            if (this.multiValued) {
                defaultValue = newArray(0);
            }
            else {
                defaultValue = MathUtil.toInteger(enumValues[0]);
            }
            return true;
        }
    }
    
    public final boolean setStringType(
        String[] enumNames,
        String[] displayNames,
        int subtype,
        boolean multiValued,
        boolean force  // re-applies the value even if unchanged
        ) {
        // Switches to a string enum, where the allowed values are enumNames and displayNames
        // labels them. displayNames is part of the comparison, so a change to the labels alone
        // counts as a change.
        StringUtil.internAll(enumNames);

        // subtype is not part of this comparison, so a change to it alone returns false and is
        // not stored.
        if (this.type == 7
        && this.multiValued == multiValued
        && Arrays.equals(this.stringValues, enumNames)
        && Arrays.equals(this.displayNames, displayNames)) {
            if (force) {
                applyPending();
            }
            return false;
        }
        else {
            // set properties
            type = 7;
            this.subtype = subtype;
            this.multiValued = multiValued;
            this.stringValues = enumNames;
            this.displayNames = displayNames;
            
            applyPending();
            // The default is an empty array when multi-valued, otherwise the first allowed value,
            // or the empty string when there are none; it is stored directly and not normalized.
            defaultValue = (this.multiValued? newArray(0):
                            (enumNames.length > 0)? enumNames[0]: StringUtil.EMPTY);
            return true;
        }
    }
    
    // Re-validates the current (or else the pending) value against the current type;
    // a value that does not fit is cleared and kept as the pending value.
    private void applyPending() {
        // The held value takes precedence over the pending one. What happens next depends on its
        // form: text is parsed, arrays are checked element by element, and any other object is
        // checked as one element. Each branch either stores the value and clears pendingValue, or
        // clears the value and keeps the original in pendingValue.
        Object pending = ((value != null)? value: pendingValue);
        if (pending != null) {
            // Text goes through parse, which splits lists for multi-valued properties. The result
            // is written to the field directly, without normalize; any parse failure, including
            // the checked exceptions that parseValue rethrows, lands in the catch.
            if (pending instanceof String) {
                try {
                    value = parse((String)pending);
                    pendingValue = null;
                    notifyListener();
                } catch (Exception e) {
                    clearValue();
                    pendingValue = pending;
                }
            }
            else if (pending instanceof Object[]) {
                Object[] pendingArray = (Object[])pending;
                if (multiValued) {
                    if (pendingArray != null) {
                        // The array is taken only if accepts passes for every element; an empty
                        // array passes trivially.
                        boolean acceptableType = true;
                        for (int i=pendingArray.length; --i >= 0; ) {
                            if (!accepts(pendingArray[i])) {
                                acceptableType = false;
                                break;
                            }
                        }
                        if (acceptableType) {
                            setValue(pendingArray);
                            pendingValue = null;
                            return;
                        }
                        else {
                            clearValue();
                            pendingValue = pending;
                            return;
                        }
                    }
                }
                else {
                    // A single-valued property takes the first element of an array, and an empty
                    // array gives null, which accepts rejects for every type except object (13).
                    Object single = ((pendingArray.length > 0)? pendingArray[0]: null);
                    if (accepts(single)) {
                        setValue(single);
                        pendingValue = null;
                    }
                    else {
                        clearValue();
                        pendingValue = pending;
                        return;
                    }
                }
            }
            else {
                // A multi-valued property wraps an accepted single object in a one-element array
                // of its type; newArray and accepts agree on element classes, so the store into
                // the array can't fail.
                if (multiValued) {
                    if (accepts(pending)) {
                        Object[] pendingArray = newArray(1);
                        pendingArray[0] = pending;
                        setValue(pendingArray);
                        pendingValue = null;
                    }
                    else {
                        clearValue();
                        pendingValue = pending;
                        return;
                    }
                }
                else {
                    if (accepts(pending)) {
                        setValue(pending);
                        pendingValue = null;
                    }
                    else {
                        clearValue();
                        pendingValue = pending;
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Stricter than coerce: it only checks and never converts. Void (0) rejects everything, and
     * object (13) accepts everything, including null.
     */
    private boolean accepts(Object value) {
        switch (type) {
            case 13:
                return true;
            case 1:
            case 9:
            case 10:
            case 11:
                // Types 1, 9, 10 and 11 are single-line: a String containing a newline is refused,
                // while text (2) allows it.
                return ((value instanceof String) && ((String)value).indexOf('\n') < 0);
            case 3:
            case 4:
                return (value instanceof Number);
            case 5:
                return (value instanceof Boolean);
            case 2:
                return (value instanceof String);
            case 7:
                // Enum values must also appear in the allowed list: a String found in stringValues
                // for 7, and a Number whose int value is in enumValues for 6.
                return (value instanceof String) && indexOfStringValue((String)value) >= 0;
            case 6:
                return (value instanceof Number) && indexOfEnumValue(((Number)value).intValue()) >= 0;
            case 8:
                return (value instanceof Color);
            case 12:
                return (value instanceof Date);
        }
        return false;
    }
    
    public final int getType() {
        return type;
    }
    
    public final int getSubtype() {
        return subtype;
    }
    
    public final boolean isMultiValued() {
        return multiValued;
    }
    
    public final void setUnit(int unit) {
        this.unit = unit;
    }
    
    /**
     * An explicit suffix wins. Otherwise the unit code gives one: 1 is "%", 2 is "(pt)", 3 is
     * "(px)"; any other code, including the initial 0, gives null.
     */
    public final String getUnitSuffix() {
        String suffix = unitSuffix;
        if (suffix == null) {
            switch (unit) {
                case 1:
                    suffix = "%";
                    break;
                case 2:
                    suffix = "(pt)";
                    break;
                case 3:
                    suffix = "(px)";
                    break;
                default:
                    break;  //null
            }
        }
        return suffix;
    }
    
    /**
     * A null or empty string restores the default separators, so joinValues always has at least
     * one character to pick from.
     */
    public final void setSeparators(String separators) {
        this.separators = ((separators != null && separators.length() > 0)?
            separators: "\n;");
    }
    
    public final String getSeparators() {
        return this.separators;
    }
    
    public final String getDescription() {
        return description;
    }
    
    public final String[] getAltNames() {
        return altNames;
    }
    
    public final boolean hasValueArray() {
        return (this.valueArray != null);
    }
    
    public final Object[] getValueArray() {
        return valueArray;
    }
    
    public final int[] getEnumValues() {
        return enumValues;
    }
    
    /**
     * Linear search returning the first matching index, or -1. It needs enumValues to be set, so
     * it is only meaningful for type 6.
     */
    public final int indexOfEnumValue(int value) {
        int index = -1;
        for (int i=0, count=enumValues.length; i < count; i++) {
            if (enumValues[i] == value) {
                index = i;
                break;
            }
        }
        return index;
    }
    
    public final String[] getEnumNames() {
        return enumNames;
    }
    
    /**
     * Never returns null: a property with no allowed strings reports StringUtil.EMPTY_ARRAY.
     */
    public final String[] getStringValues() {
        return (stringValues != null? stringValues: StringUtil.EMPTY_ARRAY);
    }
    
    /**
     * stringValues must not be null for a single-valued property, since its first entry becomes
     * the new default; an empty array gives the empty string.
     */
    public final void setStringValues(String[] stringValues) {
        this.stringValues = stringValues;
        // if single-valued, make sure the default value is valid:
        if (!multiValued) {
            this.defaultValue = (stringValues.length > 0? stringValues[0]: StringUtil.EMPTY);
        }
    }
    
    /**
     * Any object is accepted and matched by its toString form; a null value or a missing list
     * gives -1.
     */
    public final int indexOfStringValue(Object value) {
        int index = -1;
        if (stringValues != null && value != null) {
            // Interning lets the loop compare by reference; the search runs from the end, so with
            // duplicates the last matching index is returned.
            String stringValue = value.toString().intern();
            for (int i=stringValues.length; --i >= 0; ) {
                if (stringValue == stringValues[i]) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    
    public final void setDisplayNames(String[] displayNames) {
        this.displayNames = displayNames;
    }
    
    // Display names are a localization feature only to be used with enums.
    // 'value' is looked up in 'enumValues'.
    public final String getDisplayName(int value) {
        // Unknown values give the empty string. Known ones use displayNames when it covers that
        // index and enumNames otherwise. Example: enumValues 10 and 20 with a single display name
        // map 10 to that label and 20 to its enum name.
        String displayName = StringUtil.EMPTY;
        int index = indexOfEnumValue(value);
        if (index >= 0) {
            if (displayNames != null && displayNames.length > index) {
                displayName = displayNames[index];
            }
            else {
                displayName = enumNames[index];  //default
            }
        }
        return displayName;
    }

    /**
    * For string enums, the String value is mapped to its display name,
    * if there is one.
    */
    public final String localize(String value) {
        // Unlike getDisplayName, an unmatched value or a missing label returns the input itself.
        String displayName = value;
        int index = indexOfStringValue(value);
        if (index >= 0) {
            if (displayNames != null && displayNames.length > index) {
                displayName = displayNames[index];
            }
        }
        return displayName;
    }

    public final Object getDefaultValue() {
        return defaultValue;
    }
    
    /**
     * A linked property reads from the store under its flags key and ignores the local field.
     */
    public Object getValue() {
        return ((linked)? store.getCustomValue(flags): value);
    }
    
    /**
     * A null from getValue falls back to defaultValue, which may itself be null for the types that
     * createDefault leaves without a default.
     */
    public final Object getValueOrDefault() {
        Object value = getValue();
        return ((value != null)? value: defaultValue);
    }
    
    /**
     * Applied by setValue and setDefaultValue before anything is stored, it reshapes values by
     * type and options and may return null to mean no value. It may change a passed array in place
     * and, for enums, may set pendingValue as a side effect. Unlike accepts, it assumes the value
     * already has the right class; a mismatched one throws ClassCastException.
     */
    public Object normalize(Object value) {
        switch (type) {
            case 1:
                if (value != null) {
                    if (multiValued) {
                        // Of merge, collapse and trim, merge wins, then collapse, which also
                        // honours trim at both ends; plain trim applies only when the other two
                        // are off. An empty item is kept unless 0x40000 is set.
                        boolean trim = ((options & 0x8000) != 0);
                        boolean doCollapse = ((options & 0x10000) != 0);
                        boolean doMerge = ((options & 0x20000) != 0);
                        boolean keepEmpty = ((options & 0x40000) == 0);
                        boolean intern = ((options & 0x80000) != 0);
                        String[] stringArray = (String[])value;
                        String s;
                        int index = 0;
                        // Kept items are written back to the front of the same array. Example:
                        // with 0x8000 and 0x40000, "a", " ", "b" trims the middle item to empty
                        // and drops it, so index ends at 2 and the array is cut to "a", "b".
                        for (int i=0, count=stringArray.length; i < count; i++) {
                            s = stringArray[i];
                            if (doMerge) {
                                s = StringUtil.mergeSpaces(s);
                            }
                            else if (doCollapse) {
                                s = StringUtil.collapseSpaces(s, trim, trim);
                            }
                            else if (trim) {
                                s = s.trim();
                            }
                            if (s.length() > 0 || keepEmpty) {
                                stringArray[index++] = (intern? s.intern(): s);
                            }
                        }
                        // An empty result becomes null only with 0x100000; otherwise an empty
                        // array remains a value.
                        if (index == 0 && ((options & 0x100000) != 0)) {
                            value = null;
                        }
                        else if (index == stringArray.length) {
                            value = stringArray;
                        }
                        else {
                            value = MathUtil.truncate(stringArray, index);
                        }
                    }
                    else {
                        String s = (String)value;
                        // A single string gets the same treatment; with 0x40000 an empty result
                        // becomes null, so setDefaultValue would then fall back to createDefault.
                        if ((options & 0x20000) != 0) {
                            s = StringUtil.mergeSpaces(s);
                        }
                        else {
                            boolean trim = ((options & 0x8000) != 0);
                            if ((options & 0x10000) != 0) {
                                s = StringUtil.collapseSpaces(s, trim, trim);
                            }
                            else if (trim) {
                                s = s.trim();
                            }
                        }
                        if (s.length() <= 0 && (options & 0x40000) != 0) {
                            value = null;
                        }
                        else {
                            value = (((options & 0x80000) != 0)? s.intern(): s);
                        }
                    }
                }
                break;
            case 3:
            case 4:
                // Numbers are only touched when zero means no value (0x200000). Example: 0, 2.5, 0
                // compacts to 2.5, and a single 0 becomes null. Zero is tested through floatValue,
                // so an Integer 0 and a Float 0 are both dropped.
                if (value != null && (options & 0x200000) != 0) {
                    if (multiValued) {
                        Number[] array = (Number[])value;
                        int index = 0;
                        for (Number n: array) {
                            if (n.floatValue() != 0f) {
                                array[index++] = n;
                            }
                        }
                        if (index == 0 && ((options & 0x100000) != 0)) {
                            value = null;
                        }
                        else if (index == array.length) {
                            value = array;
                        }
                        else {
                            value = MathUtil.truncate(array, index);
                        }
                    }
                    else if ((((Number)value).floatValue() == 0f)) {
                        value = null;
                    }
                }
                break;
            case 5:
                if (value != null) {
                    // Any non-Boolean maps to FALSE, and true values map to the shared TRUE
                    // constant.
                    value = (((value instanceof Boolean) && ((Boolean)value).booleanValue())?
                        Boolean.TRUE: Boolean.FALSE);
                }
                break;
            case 7:
                if (value != null) {
                    if (multiValued) {
                        String[] stringArray = (String[])value;
                        int count;
                        // Every item must be an allowed value; checking runs from the last item
                        // down to index 0, and one unknown item moves the whole array to
                        // pendingValue and leaves no value. An empty array passes, becoming null
                        // only with 0x100000.
                        if ((count = stringArray.length) > 0) {
                            while (true) {
                                count--;
                                if (indexOfStringValue(stringArray[count]) < 0) {
                                    // an invalid value is kept as the pending value
                                    pendingValue = value;
                                    value = null;
                                    break;
                                }
                                if (count <= 0) {
                                    break;
                                }
                            }
                        }
                        else if ((options & 0x100000) != 0) {
                            value = null;
                        }
                    }
                    else {
                        if (indexOfStringValue(value) < 0) {
                            pendingValue = value;
                            value = null;
                        }
                    }
                }
                break;
            case 6:
                if (value != null) {
                    if (multiValued) {
                        // Same check as for string enums, testing the int value of each Number
                        // against enumValues.
                        Number[] numberArray = (Number[])value;
                        int count;
                        if ((count = numberArray.length) > 0) {
                            while (true) {
                                count--;
                                if (indexOfEnumValue(numberArray[count].intValue()) < 0) {
                                    // an invalid value is kept as the pending value
                                    pendingValue = value;
                                    value = null;
                                    break;
                                }
                                if (count <= 0) {
                                    break;
                                }
                            }
                        }
                        else if ((options & 0x100000) != 0) {
                            value = null;
                        }
                    }
                    else {
                        if (indexOfEnumValue(((Number)value).intValue()) < 0) {
                            pendingValue = value;
                            value = null;
                        }
                    }
                }
                break;
            case 12:
                // Dates are not validated: only an empty list with 0x100000 becomes null, and a
                // missing single date is filled with the current time when 0x800000 is set.
                if (multiValued) {
                    if (value != null
                    && ((Object[])value).length == 0
                    && ((options & 0x100000) != 0)) {
                        value = null;
                    }
                }
                else {
                    if (value == null && (options & 0x800000) != 0) {
                        value = new Date();
                    }
                }
                break;
            default:
                // For other types only the empty-list rule applies; single values pass unchanged.
                if (multiValued && value != null
                && ((Object[])value).length == 0
                && ((options & 0x100000) != 0)) {
                    value = null;
                }
                break;
        }
        return value;
    }
    
    /**
    * Assert a value, while sustaining any pending value.
    * Will call "store.setCustomValue(flags,..)" if this is
    * a linked property.
    * NOTE: This is an optionally overridable method!
    */
    public void setValue(Object value) {
        // A linked property normalizes before handing the value to the store and does not notify
        // the listener; the local field is left as it was.
        if (linked) {
            store.setCustomValue(flags, normalize(value));
        }
        else {
            this.value = normalize(value);
            notifyListener();
        }
    }
    
    /**
     * Bypasses normalize, so a date property with 0x800000 is left empty here, unlike with
     * setValue(null).
     */
    public final void clearValue() {
        if (linked) {
            store.setCustomValue(flags, null);
        }
        else {
            this.value = null;
            notifyListener();
        }
    }
    
    /**
     * A linked property asks the store, which may report a value even though the local field is
     * null.
     */
    public final boolean hasValue() {
        if (linked) {
            return store.isSet(flags);
        }
        else {
            if (value != null) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * A property with no value does not count as being at its default, even when the default is
     * null.
     */
    public final boolean isDefaultValue() {
        Object value = getValue();
        if (value == null) return false;
        
        if (multiValued) {
            // Multi-valued values and defaults are compared as arrays of equal length with
            // element-wise equals, nulls matching only nulls. Example: 1, 2 against a default of
            // 1, 2 is true, while 1, 2 against 1 is false on length.
            Object[] array = (Object[])value;
            Object[] defaultArray = (Object[])defaultValue;
            
            if (array.length != defaultArray.length) {
                return false;
            }
            for (int i=array.length; --i >= 0; ) {
                if (array[i] != null) {
                    if (!array[i].equals(defaultArray[i])) {
                        return false;
                    }
                }
                else {
                    if (defaultArray[i] != null) {
                        return false;
                    }
                }
            }
            return true;  //empty or uniformly identical array
        }
        else {
            return (value.equals(defaultValue));
        }
    }
    
    /**
     * Takes the type and value of another property; a null one changes nothing.
     */
    public final boolean merge(Property source) {
        // copyFrom is only reached for a non-null source.
        return source != null && copyFrom(source);
    }

    public final void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    /**
     * The property takes its default value as soon as it has none (option 0x800000).
     */
    public final void setDefaultFlag(boolean on) {
        setOption(0x800000, on);
    }

    // how an options dialog presents the property
    public final void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public final void setNotifiesChange(boolean notifiesChange) {
        this.notifiesChange = notifiesChange;
    }

    public final void setIndent(int indent) {
        this.indent = indent;
    }

    public final void setChildIndent(int childIndent) {
        this.childIndent = childIndent;
    }

    public final void setDimensioned(boolean dimensioned) {
        this.dimensioned = dimensioned;
    }

    public final void setDimension(int dimension) {
        this.dimension = dimension;
    }

    /**
     * First adopts the source's type through whichever setter fits its type code, passing force
     * false. Then it takes the source's value or default when this property has none or holds one
     * that is not equal, and clears its own value when the source has none. The result is true
     * when either step changed something.
     */
    public final boolean copyFrom(Property source) {
        boolean changes;
        switch (source.type) {
            case 6:
                changes = setEnumType(
                    source.enumValues, source.enumNames,
                    source.subtype, source.multiValued,
                    false);
                break;
            case 7:
                changes = setStringType(
                    source.stringValues, source.displayNames,
                    source.subtype, source.multiValued,
                    false);
                break;
            default:  // handles all non-enum types (void, string, integer, number, color, etc.)
                changes = setType(
                    source.type, source.subtype, source.multiValued,
                    false);
                break;
        }
        
        if (source.hasValue()) {
            Object value = source.getValueOrDefault();
            // Arrays use Object.equals here, which compares identity, so an equal but separate
            // array still leads to setValue.
            if (!hasValue() || (!value.equals(getValueOrDefault()))) {
                setValue(value);
                changes = true;
            }
        }
        else if (hasValue()) {
            clearValue();
            changes = true;
        }
        
        return changes;
    }
    
    public final void setPendingValue(Object value) {
        pendingValue = value;
    }
    
    public final Object getPendingValue() {
        return pendingValue;
    }
    
    /**
     * Turns one value into the text that parseValue reads back for the same type; for most types a
     * mismatched class or an unknown enum entry gives the empty string instead of failing.
     */
    final String formatValue(Object value) {
        // WARNING #1: This method assumes that the supplied "value" is of proper type,
        // or null.
        // WARNING #2: this method ignores the "multiValued" attribute, and assumes a
        // single "value".
        String s = StringUtil.EMPTY;
        // A null value formats as the empty string for every type.
        if (value == null)
            return s;
        
        switch (type) {
            case 1:
                s = value.toString();
                break;
            case 2:
                s = value.toString();
                break;
            case 8:
                if (value instanceof Color) {
                    s = SwingUtils.toHtmlColor((Color)value);
                }
                break;
            case 6: // get string from "enumNames"
                if (value instanceof Number) {
                    int intValue = ((Number)value).intValue();
                    int index = indexOfEnumValue(intValue);
                    if (index >= 0) {
                        // Option 0x1000 writes the number itself, matching parseValue, which then
                        // reads numbers instead of names.
                        s = ((options & 0x1000) != 0?
                            String.valueOf(intValue): enumNames[index]);
                    }
                }
                break;
            case 7: // must be one of the string values
                String stringValue = value.toString();
                int index = indexOfStringValue(stringValue);
                if (index >= 0) {
                    s = stringValue;
                }
                break;
            case 4:
                if (value instanceof Number) {
                    s = String.valueOf(((Number)value).intValue());
                }
                break;
            case 3:
                if (value instanceof Number) {
                    s = StringUtil.formatFloat(((Number)value).floatValue());
                }
                break;
            case 12:
                if (value instanceof Date) {
                    // Needs an attached store for its date format.
                    s = store.getDateFormat().format((Date)value);
                }
                break;
            case 9:
                // fall through!!
            case 11:
                // A value containing a quote is read as a list and only its first entry survives;
                // an unparseable list gives the empty string.
                s = value.toString();
                if (s.indexOf('"') >= 0) {
                    List fileList = StringUtil.parseList(s);
                    if (fileList != null) {
                        // only the first entry of a quoted list is used
                        s = (String)fileList.get(0);
                    }
                    else {
                        s = StringUtil.EMPTY;
                    }
                }
                // File paths are held with the platform separator and written with '/'; under
                // 0x2000 they are first made relative to the store's default text, the inverse of
                // what parseValue does with resolvePath.
                if (StringUtil.isNonEmpty(s) && PathUrlUtil.isFilePath(s)) {
                    if ((options & 0x2000) != 0) {
                        s = PathUrlUtil.relativizeStrings(store.getDefaultText(), s);
                    }
                    s = s.replace(File.separatorChar, '/');
                }
                break;
            case 10:
                // Each entry of a path list is converted on its own, from the end, and the list is
                // written back with formatList; entries that are not file paths keep their text.
                List files = StringUtil.parseList(value.toString());
                if (files != null) {
                    for (int i=files.size(); --i >= 0; ) {
                        s = (String)files.get(i);
                        if (PathUrlUtil.isFilePath(s)) {
                            if ((options & 0x2000) != 0) {
                                s = PathUrlUtil.relativizeStrings(store.getDefaultText(), s);
                            }
                            files.set(i, s.replace(File.separatorChar, '/'));
                        }
                    }
                }
                s = StringUtil.formatList(files);
                break;
            default:
                s = value.toString();
                break;
        }
        
        return s;
    }
    
    /**
     * Returns the empty string for a null or empty array. Each element is formatted with
     * formatValue and joined to the next with one separator character.
     */
    public final String joinValues(Object[] valueArray) {
        StringBuffer buffer = new StringBuffer();
        String s = null;
        int count = ((valueArray != null)? valueArray.length: 0);
        if (count > 0) {
            // The separator is taken from the index that indexOfNot reports for separators and
            // newline when that index is positive, and from the first character of separators
            // otherwise.
            int i = StringUtil.indexOfNot(separators, '\n');
            char separator = separators.charAt((i > 0)? i: 0);
            
            i = 0;
            // With 0x400000 the output is escaped so parseValues can split it back. Example with
            // ';' as separator: the value a;b is written as a\;b, and a value a\ followed by b
            // gives a\\;b, where the extra backslash keeps the trailing one from escaping the
            // separator.
            if ((options & 0x400000) != 0) {
                boolean escape = false;
                do {
                    if (i > 0) {
                        if (escape) {
                            // escape is still true when the previous value ended in a backslash;
                            // doubling it here stops that backslash from escaping the separator.
                            // Whitespace separators get no extra backslash.
                            if (!Character.isWhitespace(separator)) {
                                buffer.append('\\');
                            }
                            escape = false;
                        }
                        buffer.append(separator);
                    }
                    s = formatValue(valueArray[i]);
                    for (int length=s.length(), i0=0; i0 < length; i0++) {
                        char c = s.charAt(i0);
                        // A run of backslashes gets one extra backslash for each one after the
                        // first, so parseValues, which turns a doubled backslash into one,
                        // restores the run.
                        if (c == '\\') {
                            if (escape) {
                                buffer.append('\\');
                            }
                            escape = true;
                        }
                        else {
                            // A non-whitespace separator inside a value is preceded by a
                            // backslash, and a backslash already in front of it is doubled, so a\;
                            // is written a\\\; and reads back as a\;.
                            if (separators.indexOf(c) >= 0
                            && !Character.isWhitespace(c)) {
                                if (escape) {
                                    buffer.append('\\');
                                }
                                buffer.append('\\');
                            }
                            escape = false;
                        }
                        buffer.append(c);
                    }
                } while (++i < count);
            }
            else {
                do {
                    if (i > 0) {
                        buffer.append(separator);
                    }
                    s = formatValue(valueArray[i]);
                    buffer.append(s);
                } while (++i < count);
            }
            // A single empty value would give an empty string, which parseValues reads as no
            // values at all; the trailing separator keeps the text non-empty.
            if (s != null && s.length() == 0 && count == 1) {
                buffer.append(separator);
            }
        }
        return buffer.toString();
    }
    
    // Formats a value; multi-valued properties join their array.
    public String describe(Object value) {
        // The value must be an array when multi-valued; toString passes the default in the same
        // way.
        if (multiValued) {
            return joinValues((Object[])value);
        }
        else {
            return formatValue(value);
        }
    }
    
    // Parse errors are thrown as checked exceptions without being declared.
    final Object parseValue(String s0) {
        // Each type has its own text form; failures raise an Exception built from a message
        // template and the trimmed text, and any Throwable, such as a ParseException from the date
        // format, is rethrown through sneakyThrow unchanged.
        try {
            if (s0 == null) return null;
            
            Object value = null;
            int i;
            String s;
            
            switch (type) {
                case 8:
                    // Colors are read with SwingUtils.parseHexColor, the counterpart of
                    // toHtmlColor in formatValue.
                    value = SwingUtils.parseHexColor(s0.trim());
                    break;
                case 6:
                    s = s0.trim();
                    int valueIndex = -1;
                    // With 0x1000 the text is an integer that must be in enumValues; otherwise it
                    // must be one of the names, matched by reference after interning, and only the
                    // first min(names, values) entries are searched. Either way the stored value
                    // is the Integer from enumValues, never the index.
                    if ((options & 0x1000) != 0) {
                        try {
                            valueIndex = indexOfEnumValue(Integer.parseInt(s));
                        } catch (NumberFormatException e) {
                            throw new Exception(StringUtil.formatMessage("Inparseable integer: \"%1%\"", s));
                        }
                    }
                    else {
                        s = s.intern();
                        int count = Math.min(enumNames.length, enumValues.length);
                        for (i=0; i < count; i++) {
                            if (s == enumNames[i]) {
                                valueIndex = i;
                                break;
                            }
                        }
                    }
                    if (valueIndex < 0) {
                        throw new Exception(StringUtil.formatMessage("Unknown enum value: \"%1%\"", s));
                    }
                    value = MathUtil.toInteger(enumValues[valueIndex]);
                    break;
                case 7:
                    s = s0.trim();
                    if (indexOfStringValue(s) >= 0) {
                        value = s;
                    }
                    else {
                        throw new Exception(StringUtil.formatMessage("Unknown enum value: \"%1%\"", s));
                    }
                    break;
                case 5:
                    // Boolean.valueOf never fails: only "true", in any letter case, gives TRUE,
                    // and everything else gives FALSE.
                    value = Boolean.valueOf(s0.trim());
                    break;
                case 4:
                    s = s0.trim();
                    try {
                        value = Integer.valueOf(s);
                    } catch (NumberFormatException e) {
                        throw new Exception(StringUtil.formatMessage("Inparseable integer: \"%1%\"", s));
                    }
                    // Example: with 0x200000, " 0 " trims to 0 and yields null, which parseValues
                    // then skips.
                    if ((options & 0x200000) != 0
                    && ((Integer)value).intValue() == 0) {
                        value = null;
                    }
                    break;
                case 3:
                    s = s0.trim();
                    try {
                        value = Float.valueOf(s);
                    } catch (NumberFormatException e) {
                        throw new Exception(StringUtil.formatMessage("Inparseable number: \"%1%\"", s));
                    }
                    if ((options & 0x200000) != 0
                    && ((Float)value).floatValue() == 0f) {
                        value = null;
                    }
                    break;
                case 2:
                    // Text (2) is kept exactly as given, without trimming.
                    value = s0;
                    break;
                case 12:
                    // Needs an attached store; a ParseException from its date format reaches the
                    // caller through the catch below.
                    value = store.getDateFormat().parse(s0.trim());
                    break;
                case 11:
                    // fall through!
                case 9:
                    s = s0.trim();
                    if (s.indexOf('"') >= 0) {
                        List fileList = StringUtil.parseList(s);
                        if (fileList != null) {
                            // only the first entry of a quoted list is used
                            s = (String)fileList.get(0);
                        }
                        else {
                            s = StringUtil.EMPTY;
                        }
                    }
                    if (StringUtil.isNonEmpty(s) && PathUrlUtil.isFilePath(s)) {
                        // Paths are held with the platform separator; with 0x2000 they are then
                        // resolved against the store's default text.
                        s = s.replace('/', File.separatorChar);
                        if ((options & 0x2000) != 0) {
                            s = PathUrlUtil.resolvePath(store.getDefaultText(), s);
                        }
                    }
                    value = s;
                    break;
                case 10:
                    // A path list becomes one string again via formatList, not an array, so a type
                    // 10 value is a single text holding all its paths.
                    List files = StringUtil.parseList(s0.trim());
                    if (files != null) {
                        for (i=files.size(); --i >= 0; ) {
                            s = (String)files.get(i);
                            if (PathUrlUtil.isFilePath(s)) {
                                String net = s.replace('/', File.separatorChar);
                                if ((options & 0x2000) != 0) {
                                    net = PathUrlUtil.resolvePath(store.getDefaultText(), net);
                                }
                                files.set(i, net);
                            }
                        }
                    }
                    value = StringUtil.formatList(files);
                    break;
                case 1:
                    s = s0;
                    // Single-line strings get the same merge, collapse, trim, empty and intern
                    // rules as single values in normalize.
                    if ((options & 0x20000) != 0) {
                        s = StringUtil.mergeSpaces(s);
                    }
                    else {
                        boolean trim = ((options & 0x8000) != 0);
                        if ((options & 0x10000) != 0) {
                            s = StringUtil.collapseSpaces(s, trim, trim);
                        }
                        else if (trim) {
                            s = s.trim();
                        }
                    }
                    if (s.length() <= 0 && (options & 0x40000) != 0) {
                        value = null;
                    }
                    else {
                        value = (((options & 0x80000) != 0)? s.intern(): s);
                    }
                    break;
                case 13:
                    value = s0;
                    break;
                case 0:
                    break;
                default:
            }
            
            return value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Splits the text at separator characters and parses each piece with parseValue, dropping
     * pieces that parse to null. A space listed among the separators is removed from values
     * without splitting them. Empty input gives an empty array, or null under 0x100000.
     */
    public final Object[] parseValues(String s0) {
        if (s0 == null) return null;
        
        List valueList = new ArrayList();
        StringBuffer buffer = new StringBuffer();
        Object value;
        char c;
        
        int index;
        int valueCount = s0.length();
        if ((options & 0x400000) != 0) {
            boolean escape = false;
            for (index=0; index < valueCount; index++) {
                c = s0.charAt(index);
                // Escaped characters: a doubled backslash gives one backslash, n gives a newline
                // character, an escaped non-whitespace separator is kept as a plain character, and
                // any other escaped character keeps its backslash.
                if (escape) {
                    escape = false;
                    switch (c) {
                        case '\\':
                            buffer.append('\\');
                            continue;
                        case 'n':
                            c = '\n';
                            break;
                        default:
                            if (Character.isWhitespace(c)) {
                                // keeps the backslash; the white space is handled below
                                buffer.append('\\');
                                break;
                            }
                            if (separators.indexOf(c) < 0) {
                                buffer.append('\\');
                            }
                            buffer.append(c);
                            continue;
                    }
                }
                else if (c == '\\') {
                    escape = true;
                    continue;
                }
                // A separator ends the current piece only when it is not a space.
                if (separators.indexOf(c) >= 0) {
                    if (c != ' ') {
                        if ((value = parseValue(buffer.toString())) != null) {
                            valueList.add(value);
                        }
                        buffer.setLength(0);
                    }
                }
                else {
                    buffer.append(c);
                }
            }
            // A lone backslash at the very end is kept as a literal one.
            if (escape) {
                buffer.append('\\');
            }
        }
        else {
            // Without 0x400000, every separator character other than a space ends a piece, and
            // backslashes are ordinary characters.
            for (index=0; index < valueCount; index++) {
                c = s0.charAt(index);
                if (separators.indexOf(c) >= 0) {
                    if (c != ' ') {
                        if ((value = parseValue(buffer.toString())) != null) {
                            valueList.add(value);
                        }
                        buffer.setLength(0);
                    }
                }
                else {
                    buffer.append(c);
                }
            }
        }

        // the text after the last separator is a value, too
        if (valueList.size() > 0 || buffer.length() > 0) {
            // Example: "a;b;" for a string list yields a, b and then an empty last piece, kept as
            // the empty string unless 0x40000 maps it to null; empty input adds nothing here.
            if ((value = parseValue(buffer.toString())) != null) {
                valueList.add(value);
            }
        }

        int size = valueList.size();
        if (size <= 0 && ((options & 0x100000) != 0))
            return null;

        // The list is copied into an array from newArray, so the result has the element class that
        // accepts and coerce expect.
        Object[] valueArray = newArray(size);
        valueList.toArray(valueArray);
        return valueArray;
    }
    
    /**
     * Used by applyPending to turn text into a value of the current shape.
     */
    public Object parse(String v) {
        if (multiValued) {
            return parseValues(v);
        }
        else {
            return parseValue(v);
        }
    }
    
    public final void setListener(ElementListener listener) {
        this.listener = listener;
    }
    
    /**
     * Runs synchronously on the calling thread; a listener that sets this property's value again
     * re-enters here.
     */
    protected final void notifyListener() {
        if (listener != null) {
            listener.visit(this);
        }
    }
    
    /**
     * Orders by priority, then by sequence for equal priorities. Example: priorities 0 and 1 put
     * the 0 first whatever the sequences, while two at 0 are ordered by sequence. A non-Property
     * argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object object) {
        Property them = (Property)object;
        
        int diff = this.priority - them.priority;
        if (diff == 0) {
            diff = (this.sequence - them.sequence);
        }
        return diff;
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown as is while the compiler treats
     * it as unchecked; the RuntimeException return type only lets callers write throw
     * sneakyThrow(...) so the compiler sees that path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
