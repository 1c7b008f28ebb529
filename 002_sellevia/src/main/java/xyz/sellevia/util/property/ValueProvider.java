package xyz.sellevia.util.property;

/**
 * A source of values looked up by property id.
 */

public interface ValueProvider
{
    /**
     * Retrieves the value associated with the given property id.
     * 
     * @param id the numeric flags of the property to locate
     * @return the value or null
     */

    Object getPropertyValue(int id);
}
