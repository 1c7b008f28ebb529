package xyz.sellevia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

import xyz.sellevia.api.util.DocumentSink;

public class CliSupport implements OptionConstants
{
    
    /**
     * Any argument starting with '-' counts as an option, including a value such as "-5".
     */
    static public boolean isOption(String value)
    {
        return value.startsWith("-");
    }
    
    static public boolean containsOption(String value, String[] optionSet) {
        
        // Case-insensitive; an empty option set always gives false.
        for (int i = optionSet.length; --i >= 0; )
            if (value.equalsIgnoreCase(optionSet[i])) return true;
        
        return false;
    }
    
    /**
     * Matches the bare name or the "name=value" form, ignoring case: "-Out=x" matches "-out",
     * "-outdir" does not.
     */
    static public boolean matchesOption(String actual, String expected)
    {
        if (actual.equalsIgnoreCase(expected) ||
            actual.toLowerCase().startsWith(expected.toLowerCase() + "="))
            return true;
        
        return false;
    }    
    
    /**
     * An option no longer than the prefix carries no value and is accepted. Otherwise the text
     * after the prefix and one separator char must pass MathUtil.isBooleanValue: prefix "-x" with
     * "-x=true" checks "true".
     */
    public static boolean hasValidValue(String option, String prefix)
    {
        int argLen = prefix.length();
        
        if (option.length() <= argLen) return true;
        
        String value = option.substring(argLen+1);
        
        if (!MathUtil.isBooleanValue(value, true)) return false;
        
        return true;
    }

    /**
     * Returns false only when no value was given and no '=' follows the prefix. Otherwise it
     * stores the value and returns true. A first occurrence is stored as a String; a repeat turns
     * the entry into a Vector of all values in arrival order.
     */
    public static boolean putOption(String option,
                                    String prefix,
                                    String value,
                                    DocumentSink  optMap,
                                    String texPrefix,
                                    String texSuffix)
    {
        int argLen = prefix.length(), argSep;

        // Check whether the value was supplied as a separate argument
        //
        if (value != null) {
            
            // Value supplied as 2nd arg: '-option value'
            //
            prefix = option.substring(argLen);
            
        } else {
            // Retrive key-value pair form 1 arg: '-option=value'
            //
            if ((argSep = option.indexOf('=', argLen)) <= 0) return false;
            
            // With prefix "-D", "-Dkey=val" gives name "key" and value "val".
            prefix = option.substring(argLen, argSep);
            value  = option.substring(argSep+1);
        }
        
        // Prepare name of the property
        //
        String optionTex = prefix;
        
        // Either affix may be null; the name is used unchanged only when both are.
        if (texPrefix != null || texSuffix != null) {
            // Prepend property prefix
            StringBuffer buf = new StringBuffer();
            if (texPrefix != null) buf.append(texPrefix);
            buf.append(prefix);
            if (texSuffix != null) buf.append(texSuffix);
            
            optionTex = buf.toString();
        }
        
        Object old;
        Vector vec;

        // Check if there is another option with the same name
        //
        if ((old = optMap.get(optionTex)) != null) {
            // There is another property with the same name: convert to Vector
            //
            if (old instanceof String) {
                // The Vector is mapped before the old value is added; it is the same object, so
                // the first occurrence still comes first.
                optMap.put(optionTex, (vec = new Vector()));
                vec.add((String)old);
            } else {
                // Any existing non-String value must be a Vector, or this cast fails.
                vec = (Vector)old;
            }
            // Add next occurence
            vec.add(value);

        } else {
            // First occurence is mapped directly to String
            optMap.put(optionTex, value);
        }
        return true;
    }
    
    public static boolean putOption(String option,
                                    String prefix,
                                    String value,
                                    DocumentSink  optMap)
    {
        return putOption(option, prefix, value, optMap, null, null);
    }    

    // Options already seen
    //
    private HashMap  seenOptions = null;
    
    
    protected  ErrorReporter errorReporter = null;

    public final boolean isSeen(String option) {

        if (seenOptions == null || !seenOptions.containsKey(option)) return false;

        return true;
    }

    public final void markSeen(String option) {

        // Created on first mark; isSeen treats a missing map as nothing seen. Keys are
        // case-sensitive.
        if (seenOptions == null) seenOptions = new HashMap();

        seenOptions.put(option, option);

        return;
    }

    /**
     * Fills "%1%, Version %2%" with the product name and version.
     */
    public static String getVersionText() { return StringUtil.format("%1%, Version %2%", MathUtil.getProductName(), MathUtil.getVersion()); }

    public static void printFile(String resPath){

        /* Print the text resource at the given path to the console
        */
        System.out.println();
        
        BufferedReader rdr = null;

        // Read errors print their message instead of propagating; close errors are ignored.
        try {
            // Link an input stream to the resource path
            //
            InputStream stream = PathUrlUtil.openResource(new CliSupport().getClass(), resPath);

            // Open and print the file into console
            //
            rdr = new BufferedReader(new InputStreamReader(stream));

            String line; while ((line = rdr.readLine()) != null) System.out.println(line);

        } catch (IOException e) { System.out.println(e.getMessage()); }

        finally { // Close the file
            //
            if (rdr != null) try { rdr.close(); } catch (IOException e) {}
        }

        System.out.println();
    }

    /** Format error message from template and print it as last line followed by error exit */
    public static void exitWithError(String errText, String extraValue)
    {
        // errText is a template whose %1% receives extraValue. The JVM then exits with status 1,
        // so this never returns normally.
        errText = StringUtil.format(errText, extraValue);

        System.out.println();
        System.out.println("Error: " + errText);
        System.out.println("\nUse '-?' argument to display command line option help");
        System.out.println();
        System.exit(1);
    } 
}
