/*
 * Command-line option spellings shared as constants; CliSupport implements this interface, so its
 * code uses these names unqualified.
 */
package xyz.sellevia.util;

public interface OptionConstants
{

    // Help options
    //
    static public final String[] helpFlags = { "-help", "-?" };

    static public final String[] paramSwitches        = { "-P", "-p:" };
    static public final String[] outputOptionSwitches = { "-O", "-o:" };
    static public final String[] macroSwitches        = { "-M", "-m:" };

    // Values of -nodialog=
    // 
    static public final String[] noDialogValues = { "true", "false", "quiet" };
}
