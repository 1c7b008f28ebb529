package xyz.sellevia.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * Number, array, boxing and comparison helpers shared by the whole program.
 * <p>
 * The members that hand out the program's hidden texts (product name, titles, version text,
 * the engine labels and the cipher tables of decode/transform) are stand-ins: they give opaque
 * tokens ("L0", "L1", ...) or one opaque piece per table byte (two hex digits) and decipher
 * nothing.
 */
public final class MathUtil
{
    // Shared values
    //---------------

    public static final Integer ZERO_INT = Integer.valueOf(0);
    public static final Integer ZERO = ZERO_INT;
    public static final Integer ZERO_VALUE = ZERO_INT;
    public static final Integer INTEGER_ZERO = ZERO_INT;
    public static final Integer DEFAULT_INTEGER = ZERO_INT;
    /** Occurrence count a path starts with; also the count of a copy that copied nothing. */
    public static final Integer INITIAL_COUNT = ZERO_INT;
    /** Occurrence count stored for a path seen for the first time. */
    public static final Integer NEXT_COUNT = Integer.valueOf(1);
    public static final Double ZERO_DOUBLE = Double.valueOf(0.0);
    public static final Double ZERO_NUMBER = ZERO_DOUBLE;
    public static final Double DEFAULT_NUMBER = ZERO_DOUBLE;
    /** Value of a number text that does not parse. */
    public static final Double FALLBACK = Double.valueOf(Double.NaN);
    public static final Float FLOAT_ZERO = Float.valueOf(0f);
    /** A width given in percent of the full width. */
    public static final Float DEFAULT_PERCENT = Float.valueOf(100f);
    public static final Boolean TRUE_VALUE = Boolean.TRUE;
    public static final Boolean FALSE_VALUE = Boolean.FALSE;

    /** Marks a value that is not set: the default applies. */
    public static final Object UNSET = new Object();
    public static final Object DEFAULT_VALUE = UNSET;
    /** Marks a looked-up value that does not exist. */
    public static final Object NONE = new Object();
    /** Marks a key as present in a table. */
    public static final Object MARKER = new Object();
    public static final Object NULL_VALUE = null;

    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = EMPTY_ARRAY;
    public static final Object[] EMPTY = EMPTY_ARRAY;
    public static final List EMPTY_LIST = Collections.EMPTY_LIST;
    public static final Enumeration EMPTY_ENUMERATION = new EmptyEnumeration();
    /** Result of an element search that has no element to start from. */
    public static final Enumeration NOT_FOUND = EMPTY_ENUMERATION;

    private MathUtil()
    {
    }

    // Boxing
    //--------

    public static Integer toInteger(int value)
    {
        return Integer.valueOf(value);
    }

    public static Integer box(int value) { return toInteger(value); }
    public static Integer boxInt(int value) { return toInteger(value); }
    public static Integer boxed(int value) { return toInteger(value); }
    public static Integer wrap(int value) { return toInteger(value); }
    public static Integer wrapInt(int value) { return toInteger(value); }
    public static Integer valueOf(int value) { return toInteger(value); }
    public static Integer toValue(int value) { return toInteger(value); }
    public static Integer toObject(int value) { return toInteger(value); }
    public static Integer integerOf(int value) { return toInteger(value); }

    public static Float toFloat(float value)
    {
        return Float.valueOf(value);
    }

    public static Float toValue(float value) { return toFloat(value); }
    public static Float toObject(float value) { return toFloat(value); }

    public static Object[] asArgs(Object... args)
    {
        return args;
    }

    public static Vector toIntegerVector(int[] values)
    {
        Vector v = new Vector(values.length);
        for (int i = 0; i < values.length; i++)
            v.addElement(toInteger(values[i]));
        return v;
    }

    // Conversions of query values
    //-----------------------------

    /**
     * Null is false; a number is true unless zero (or NaN); a string is true when it reads
     * "true" (case ignored); an enumeration is true when it has elements; any other object is true.
     */
    public static Boolean toBoolean(Object value)
    {
        if (value == null)
            return Boolean.FALSE;
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return Boolean.valueOf(d != 0 && !Double.isNaN(d));
        }
        if (value instanceof String)
            return Boolean.valueOf(((String) value).trim().equalsIgnoreCase("true"));
        if (value instanceof Enumeration)
            return Boolean.valueOf(((Enumeration) value).hasMoreElements());
        return Boolean.TRUE;
    }

    /**
     * Reads "true"/"false" (case ignored); null gives the default, any other text false.
     */
    public static boolean toBoolean(String value, boolean defaultValue)
    {
        if (value == null)
            return defaultValue;
        return value.trim().equalsIgnoreCase("true");
    }

    /**
     * Whether the text is "true" or "false"; with ignoreCase any letter case is accepted.
     */
    public static boolean isBooleanValue(String value, boolean ignoreCase)
    {
        if (value == null)
            return false;
        return ignoreCase
            ? (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
            : (value.equals("true") || value.equals("false"));
    }

    /**
     * Null stays null; a number is kept; a boolean is 1 or 0; a date is its time in milliseconds;
     * other objects are parsed from their text, NaN when it is not a number.
     */
    public static Number toNumber(Object value)
    {
        if (value == null || value instanceof Number)
            return (Number) value;
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? NEXT_COUNT : ZERO_INT;
        if (value instanceof Date)
            return Long.valueOf(((Date) value).getTime());
        try {
            return Double.valueOf(value.toString().trim());
        }
        catch (NumberFormatException e) {
            return FALLBACK;
        }
    }

    /**
     * The integer part of toNumber; null stays null.
     */
    public static Integer toInt(Object value)
    {
        if (value instanceof Integer)
            return (Integer) value;
        Number n = toNumber(value);
        return (n != null) ? toInteger(n.intValue()) : null;
    }

    public static Integer toInteger(Object value) { return toInt(value); }

    /**
     * Null stays null; a date is kept; a number is a time in milliseconds; a text is read as
     * yyyy-MM-dd'T'HH:mm:ss, yyyy-MM-dd HH:mm:ss, yyyy-MM-dd or in the default date format,
     * null when none fits.
     */
    public static Date toDate(Object value)
    {
        if (value == null || value instanceof Date)
            return (Date) value;
        if (value instanceof Number)
            return new Date(((Number) value).longValue());
        String s = value.toString().trim();
        String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };
        for (int i = 0; i < patterns.length; i++) {
            SimpleDateFormat f = new SimpleDateFormat(patterns[i]);
            f.setLenient(false);
            try {
                return f.parse(s);
            }
            catch (ParseException e) {
            }
        }
        try {
            return DateFormat.getDateTimeInstance().parse(s);
        }
        catch (ParseException e) {
            return null;
        }
    }

    public static Object[] toArray(Enumeration e)
    {
        return toVector(e).toArray();
    }

    public static Object[] toArray(Iterator i)
    {
        return toVector(i).toArray();
    }

    public static Vector toVector(Enumeration e)
    {
        Vector v = new Vector();
        while (e.hasMoreElements())
            v.addElement(e.nextElement());
        return v;
    }

    public static Vector toVector(Iterator i)
    {
        Vector v = new Vector();
        while (i.hasNext())
            v.addElement(i.next());
        return v;
    }

    public static List toList(Enumeration e)
    {
        return Collections.list(e);
    }

    public static void addAll(Collection target, Object[] items)
    {
        target.addAll(Arrays.asList(items));
    }

    public static void addAll(Collection target, Enumeration items)
    {
        while (items.hasMoreElements())
            target.add(items.nextElement());
    }

    // Equality, comparison, search
    //------------------------------

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean areEqual(Object a, Object b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public static boolean equal(Object a, Object b) { return areEqual(a, b); }
    public static boolean same(Object a, Object b) { return areEqual(a, b); }
    public static boolean sameOrBothNull(Object a, Object b) { return areEqual(a, b); }
    public static boolean safeEquals(Object a, Object b) { return areEqual(a, b); }
    public static boolean equalsNullSafe(Object a, Object b) { return areEqual(a, b); }

    /**
     * Whether the list holds the value; a null list (no scope, as FontStyle.applyTo passes) holds nothing.
     */
    public static boolean contains(List list, Object value)
    {
        return list != null && list.contains(value);
    }

    public static boolean isIn(List list, Object value) { return contains(list, value); }
    public static boolean isListed(List list, Object value) { return contains(list, value); }

    /**
     * Orders two values: null first, numbers by value, strings (case ignored unless caseSensitive),
     * other comparables by their own order, the rest by their text.
     */
    public static int compareValues(Object a, Object b, boolean caseSensitive)
    {
        if (a == null || b == null)
            return (a == null) ? ((b == null) ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String && b instanceof String)
            return caseSensitive ? ((String) a).compareTo((String) b)
                : ((String) a).compareToIgnoreCase((String) b);
        if (a instanceof Comparable && a.getClass().isInstance(b))
            return ((Comparable) a).compareTo(b);
        return caseSensitive ? a.toString().compareTo(b.toString())
            : a.toString().compareToIgnoreCase(b.toString());
    }

    public static int indexOf(int[] array, int value)
    {
        if (array != null) {
            for (int i = 0; i < array.length; i++)
                if (array[i] == value)
                    return i;
        }
        return -1;
    }

    public static int compare(int[] array, int value) { return indexOf(array, value); }

    public static int indexOf(Object[] array, Object value)
    {
        if (array != null) {
            for (int i = 0; i < array.length; i++)
                if (areEqual(array[i], value))
                    return i;
        }
        return -1;
    }

    public static int indexOfString(String[] array, String value) { return indexOf(array, value); }

    public static boolean startsWith(byte[] data, byte[] prefix)
    {
        if (data == null || data.length < prefix.length)
            return false;
        for (int i = 0; i < prefix.length; i++)
            if (data[i] != prefix[i])
                return false;
        return true;
    }

    public static boolean matches(byte[] data, byte[] prefix) { return startsWith(data, prefix); }

    public static int max(int a, int b)
    {
        return Math.max(a, b);
    }

    // Lists and arrays
    //------------------

    /**
     * Sorts the items by their text, ignoring case when asked.
     */
    public static void sort(List list, final boolean ignoreCase)
    {
        Collections.sort(list, new Comparator() {
            public int compare(Object a, Object b) {
                return compareValues(String.valueOf(a), String.valueOf(b), !ignoreCase);
            }
        });
    }

    public static void swap(Vector v, int i, int j)
    {
        Object o = v.elementAt(i);
        v.setElementAt(v.elementAt(j), i);
        v.setElementAt(o, j);
    }

    public static void swapElements(Vector v, int i, int j) { swap(v, i, j); }

    /**
     * The next multiple of the step above the given count.
     */
    public static int capacityFor(int count, int step)
    {
        return (count / step + 1) * step;
    }

    /**
     * A copy of the array with the given length and the same element type: cut off or padded.
     */
    public static <T> T[] truncate(T[] array, int length)
    {
        return Arrays.copyOf(array, length);
    }

    public static <T> T[] resize(T[] array, int length) { return truncate(array, length); }
    public static <T> T[] resizeArray(T[] array, int length) { return truncate(array, length); }
    public static <T> T[] grow(T[] array, int length) { return truncate(array, length); }

    public static boolean[] resize(boolean[] array, int length)
    {
        return Arrays.copyOf(array, length);
    }

    public static int[] expand(int[] array, int length)
    {
        return Arrays.copyOf(array, length);
    }

    public static byte[] copyOf(byte[] array, int length)
    {
        return Arrays.copyOf(array, length);
    }

    public static byte[] resize(byte[] array, int length) { return copyOf(array, length); }

    // Rounding and scaling
    //----------------------

    public static int round(float value)
    {
        return Math.round(value);
    }

    public static int roundToInt(float value) { return round(value); }

    public static float roundToFloat(float value)
    {
        return (float) Math.round(value);
    }

    /**
     * Rounds to the given number of decimals: round(1.25f, 1) gives 1.3f.
     */
    public static double round(double value, int decimals)
    {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    public static float round(float value, int decimals)
    {
        return (float) round((double) value, decimals);
    }

    public static float roundTo(float value, int decimals) { return round(value, decimals); }

    public static int roundUp(double value)
    {
        return (int) Math.ceil(value);
    }

    /**
     * Scales a size in pixels from 96 dpi to the screen resolution.
     */
    public static int scale(int size)
    {
        if (GraphicsEnvironment.isHeadless())
            return size;
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        return (dpi > 96) ? Math.round(size * dpi / 96f) : size;
    }

    // Texts
    //-------

    /**
     * The code a template tag is matched by: the tag's String.hashCode().
     */
    public static int codeOf(String s)
    {
        return s.hashCode();
    }

    public static int hash(String s)
    {
        return (s != null) ? s.hashCode() : 0;
    }

    public static String toHex(byte[] data)
    {
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++)
            StringUtil.appendHex(sb, data[i]);
        return sb.toString();
    }

    /**
     * The full class name (true: arrays written as "T[]"), "null" for null.
     */
    public static String className(Class c, boolean readable)
    {
        if (c == null)
            return "null";
        return readable ? c.getTypeName() : c.getName();
    }

    public static String describe(Class c, boolean readable) { return className(c, readable); }
    public static String describeClass(Class c, boolean readable) { return className(c, readable); }
    public static String describeType(Class c, boolean readable) { return className(c, readable); }

    /**
     * The text of a quoted string literal ("..." or '...'), null when the expression is not one.
     */
    public static String literalValue(String expr)
    {
        if (expr == null)
            return null;
        String s = expr.trim();
        int n = s.length();
        if (n >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(n - 1) == s.charAt(0)
            && s.indexOf(s.charAt(0), 1) == n - 1)
            return s.substring(1, n - 1);
        return null;
    }

    /**
     * A pattern evaluated outside generation: a string literal gives its text, anything else
     * stays as written.
     */
    public static String evaluate(String pattern)
    {
        String s = literalValue(pattern);
        return (s != null) ? s : pattern;
    }

    // Dates
    //-------

    private static Date fixedTime = null;

    /**
     * Fixes the time the program takes as now ("-time PATTERN VALUE"): the value is read with the
     * date pattern. Throws when the pattern or value is not valid.
     */
    public static void setTimeOption(String value, String pattern)
      throws ParseException
    {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        fixedTime = f.parse(value);
    }

    /**
     * Now, or the time fixed by setTimeOption.
     */
    public static Date currentDate()
    {
        return (fixedTime != null) ? (Date) fixedTime.clone() : new Date();
    }

    public static String formatDate(String pattern)
    {
        return new SimpleDateFormat(pattern).format(currentDate());
    }

    public static String stampDate()
    {
        return DateFormat.getDateInstance().format(currentDate());
    }

    public static String stampTime()
    {
        return DateFormat.getTimeInstance().format(currentDate());
    }

    public static long stampValue()
    {
        return currentDate().getTime();
    }

    /**
     * A date (type 6), time (7) or date-time (8) format; a pattern given replaces the default
     * style. A bad pattern throws IllegalArgumentException.
     */
    public static DateFormat createDateFormat(int type, String pattern)
    {
        if (pattern != null && pattern.length() > 0)
            return new SimpleDateFormat(pattern);
        switch (type) {
        case 6:
            return DateFormat.getDateInstance();
        case 7:
            return DateFormat.getTimeInstance();
        default:
            return DateFormat.getDateTimeInstance();
        }
    }

    /**
     * DateFormat style of a name (short, medium, long, full, default; case ignored), -1 for an
     * unknown name, Integer.MAX_VALUE ("no style") for a null or blank one.
     */
    public static int parseDateStyle(String name)
    {
        String s = (name != null) ? name.trim().toLowerCase(Locale.ENGLISH) : "";
        if (s.length() == 0)
            return Integer.MAX_VALUE;
        if (s.equals("short"))
            return DateFormat.SHORT;
        if (s.equals("medium"))
            return DateFormat.MEDIUM;
        if (s.equals("long"))
            return DateFormat.LONG;
        if (s.equals("full"))
            return DateFormat.FULL;
        if (s.equals("default"))
            return DateFormat.DEFAULT;
        return -1;
    }

    // Hidden texts (stand-ins: opaque tokens and pieces, nothing deciphered)
    //------------------------------------------------------------------------

    private static String token(int index)
    {
        return "L" + index;
    }

    private static String pieces(byte[] table, String separator)
    {
        StringBuffer sb = new StringBuffer(table.length * (2 + separator.length()));
        for (int i = 0; i < table.length; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(Character.forDigit((table[i] >> 4) & 15, 16));
            sb.append(Character.forDigit(table[i] & 15, 16));
        }
        return sb.toString();
    }

    /**
     * Stand-in: one opaque piece per table byte, joined by '$'. Deciphers nothing.
     */
    public static String decode(byte[] table, int key)
    {
        return pieces(table, "$");
    }

    /**
     * Stand-in: one opaque piece per table byte, joined by "\n$\n" (callers split on that or on
     * '$'). Deciphers nothing.
     */
    public static String transform(byte[] table, int key)
    {
        return pieces(table, "\n$\n");
    }

    /**
     * Stand-in for the engine's labels: the opaque tokens L0 ... L39.
     */
    public static String[] labels()
    {
        String[] labels = new String[40];
        for (int i = 0; i < labels.length; i++)
            labels[i] = token(i);
        return labels;
    }

    public static String getProductName() { return token(40); }
    public static String getVersion() { return token(41); }
    public static String description() { return getVersion(); }
    public static String versionText() { return getVersion(); }
    public static String getEdition() { return token(42); }
    public static String getAppTitle() { return token(43); }
    public static String getDefaultTitle() { return getAppTitle(); }
    public static String getDialogTitle() { return getAppTitle(); }
    public static String getInfoTitle() { return getAppTitle(); }
    public static String getTitle() { return getAppTitle(); }
    public static String titleText() { return getAppTitle(); }
    public static String errorTitle() { return token(44); }
    public static String getErrorOptions() { return errorTitle(); }
    public static String pickFirst() { return getProductName(); }
    public static String pickSecond() { return getVersion(); }
    public static String pickThird() { return token(45); }
    public static String currentProduct() { return getProductName(); }
    public static String sdkTypeName() { return token(46); }

    /**
     * Stand-in: the reserved type names are hidden texts.
     */
    public static String[] reservedTypes()
    {
        return new String[] { token(47) };
    }

    // Engine entries (licence). Nothing here grants anything.
    //---------------------------------------------------------

    /**
     * The type name of a product at a version level: the name's letters and digits, followed by
     * the level when it is above 1. The level is read from the top two 4-bit fields of the order
     * as two decimal digits.
     */
    public static String extension(String name, int order)
    {
        int level = ((order >> 28) & 15) * 10 + ((order >> 24) & 15);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c))
                sb.append(c);
        }
        if (level > 1)
            sb.append(level);
        return sb.toString();
    }

    public static String productTypeName(String name, int order) { return extension(name, order); }

    /**
     * The id of a type name.
     */
    public static int typeIdOf(String typeName)
    {
        return typeName.hashCode();
    }

    /**
     * Whether two versions have the same major version (the part before the first dot).
     */
    public static boolean versionsCompatible(String version1, String version2)
    {
        if (version1 == null || version2 == null)
            return false;
        int i1 = version1.indexOf('.'), i2 = version2.indexOf('.');
        String major1 = (i1 >= 0) ? version1.substring(0, i1) : version1;
        String major2 = (i2 >= 0) ? version2.substring(0, i2) : version2;
        return major1.trim().equals(major2.trim());
    }

    /**
     * Reads the entry of a file (all of it when entryName is null): its name, version and type.
     * The entry's signature cannot be verified here, so every entry read gets status 5 (invalid)
     * and entry type 1 (none): no file passes.
     */
    public static IntHashMap readEntry(Properties src, String entryName, String[] labels)
    {
        String prefix = (entryName != null) ? entryName + "." : "";
        IntHashMap entry = new IntHashMap();
        String type = src.getProperty(prefix + labels[8]);
        entry.putIfNonNull(-1406189080, type);
        entry.putIfNonNull(1752961658, type);
        entry.putIfNonNull(969122858, src.getProperty(prefix + labels[4]));
        entry.putIfNonNull(-1001350439, src.getProperty(prefix + labels[5]));
        if (type != null)
            entry.putInt(968808332, typeIdOf(type));
        entry.putInt(-1439978625, 1);
        entry.putInt(-1349790145, 5);
        return entry;
    }

    public static IntHashMap readSingleEntry(Properties src, String[] labels)
    {
        return readEntry(src, null, labels);
    }

    /**
     * Whether an entry holds a valid licence (status 1 or 2) of a type above none.
     */
    public static boolean isUsable(IntHashMap entry)
    {
        int status = entry.getInt(-1349790145);
        return (status == 1 || status == 2) && entry.getInt(-1439978625) > 1;
    }

    /**
     * Completes an entry: its type id from its type name, and entry type 1 (none) when its
     * status is invalid (4 or 5).
     */
    public static void initEntry(IntHashMap entry, Object engine)
    {
        String type = entry.getString(1752961658);
        if (!entry.containsKey(968808332) && type != null)
            entry.putInt(968808332, typeIdOf(type));
        int status = entry.getInt(-1349790145);
        if (status == 4 || status == 5)
            entry.putInt(-1439978625, 1);
    }
}
