package xyz.sellevia.util;

/**
 * Values that property rows are set to on behalf of another row.
 */
public final class PropertyDelegate
{
    /**
     * The cleared value of a text row whose choice makes it unused (a list separator kind that
     * takes no text).
     */
    public static final String NO_CHOICES = "";

    private PropertyDelegate() { }
}
