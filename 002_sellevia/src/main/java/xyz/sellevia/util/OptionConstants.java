package xyz.sellevia.util;

public interface OptionConstants
{

    // Help options
    //
    static public final String[] helpFlags = { "-help", "-?" };

    /**
     * Each option lists alternative spellings, for matching with CliSupport.containsOption, which
     * ignores case.
     */
    static public final String[] pathFlags   = { "-P", "-p:" };
    static public final String[] outputFlags = { "-O", "-o:" };
    static public final String[] modeFlags   = { "-M", "-m:" };

    // Boolean option values
    // 
    static public final String[] booleanValues = { "true", "false", "quiet" };
}
