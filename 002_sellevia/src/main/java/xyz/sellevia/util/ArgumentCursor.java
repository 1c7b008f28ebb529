package xyz.sellevia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/* Instances of this class hold the list of arguments from a command line and allow to read them in sequence.
**
*/

public class ArgumentCursor
{
    private String[] args;
    private int  index;

    // Construct from command line argument
    //
    public ArgumentCursor(String[] args)
    {
        // A null array is treated as no arguments.
        this.args   = args != null ? args : StringUtil.EMPTY_ARRAY;
        this.index  = 0;
    }

    // Construct from file
    //
    public ArgumentCursor(String path) throws IOException
    {
        // Tokens are split on whitespace. Each byte becomes one char, with no charset decoding.
        List          args  = new ArrayList();
        StringBuffer  token = new StringBuffer();

        FileInputStream fis = new FileInputStream(path);
        
        for (int chr; (chr = fis.read()) >= 0; ) {

            if (Character.isWhitespace((char)chr)) {

                if (token.length() > 0) {
                    args.add(token.toString());
                    token.setLength(0);
                }

            } else if (chr == '\"' || chr == '\'') {
                // Loop to the end of quoted token
                //
                int tkn;
                // A quote collects everything up to the next identical quote, including whitespace
                // and the other quote kind. The quotes themselves are dropped and the text joins
                // the current token, so a"b c"d gives "ab cd". At end of file inside quotes, the
                // gathered text still becomes the last token.
                while ((tkn = fis.read()) >= 0 && tkn != chr) {
                    // Append next token char
                    token.append((char)tkn);
                }
                // EOF reached ?
                if (tkn < 0) break;
                
            } else {
                // Append next token char
                token.append((char)chr);
            }
        }

        fis.close();
                    // Append last token if it's non empty
                    if (token.length() > 0) {
                        args.add(token.toString());
                    }
                    this.args  = (String[])args.toArray(new String[args.size()]);
                    this.index = 0;
    }

    public final boolean hasMore() { return (index < args.length) ? true : false; }

    /**
     * Null entries read as an empty string.
     */
    private String argAt(int index) { String arg; return (arg = args[index]) != null ? arg : StringUtil.EMPTY; }

    /** Return next argument */
    public final String next() { return argAt(index++); }

    /** Return next option argument that represents it's required value.
     *  Throw exception if such argument does not exist (end of args or current element is not a value)
     */
    public final String nextRequiredValue()
    {
        // Expects the option itself already read, so index-1 names it in the message. The checked
        // Exception escapes undeclared through sneakyThrow.
        if (index < args.length && !CliSupport.isOption(argAt(index)))
            return argAt(index++);
        
        throw sneakyThrow(new Exception(StringUtil.format("Missed value of option '%1%'", argAt(index-1))));
    }

    /** Return next option argument that represents it's required value.
     *  Error and exit if such argument does not exist (end of args or current element is not a value)
     */
    public final String nextValueOrExit()
    {
        if (index < args.length && !CliSupport.isOption(argAt(index)))
            return argAt(index++);
        
        // Option value is absent: error on exit
        CliSupport.exitWithError("Missed value of option '%1%'", argAt(index-1));
        
        // Java requires a return here; exitWithError never returns normally.
        return null;
    }

    /** Returns the next two argument values, throws exception if values are missed */
    public final String[] nextPair(int count)
    {
        String[] items = new String[2];

        for (int i = 0 ; i < items.length; i += 1) {
            
            // index-i-1 points back to the option in both rounds: with the option at 3, a missing
            // second value at index 5 reports argument 5-1-1 = 3.
            if (index >= args.length || CliSupport.isOption(argAt(index))) {
                
                // Value is absent: error
                throw sneakyThrow(new Exception(StringUtil.format("Missed value of option '%1%'", argAt(index-i-1))));
            }
            
            items[i] = argAt(index++);
        }

        return items;
    }

    // Throw a checked exception without declaring it
    //
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at call sites, so a checked exception passes without a
        // throws clause. The return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
