package xyz.sellevia.util.property;

import java.awt.Color;

/**
 * Implements typed getters for all value functions. Descendants are
 * expected to implement ValueStore.
 */
public abstract class TypedReaderBase implements TypedReader
{
    @Override
    public final String getString(int flags)
    {
        // Throws ClassCastException for a non-String value; null stays null.
        return (String)getPropertyValue(flags);
    }

    @Override
    public final int getInt(int flags)
    {
        // Missing or non-Number values read as 0. A Double 2.9 gives 2.
        Object asObj = getPropertyValue(flags);

        if (asObj instanceof Number)
            return ((Number)asObj).intValue();

        return 0;
    }

    @Override
    public final float getFloat(int flags)
    {
        Object asObj = getPropertyValue(flags);

        if (asObj instanceof Number)
            return ((Number)asObj).floatValue();

        return 0;
    }

    /**
     * Retrieve value of specified Property, limiting result to
     * non-negative values only.
     *
     * @param  flags       flags of Property to retrieve float value for
     * @return            float value
     */
    public final float getNonNegativeFloat(int flags)
    {
        float val;
        Object obj = getPropertyValue(flags);
        val = (obj instanceof Number) ? ((Number)obj).floatValue() : 0;

        // Negatives and NaN both become 0, since NaN >= 0 is false. Example: -2.5 gives 0.
        return (val >= 0) ? val : 0;
    }

    @Override
    public final boolean getBoolean(int flags)
    {
        // Identity comparison: only the canonical Boolean.TRUE reads as true.
        return (getPropertyValue(flags) == Boolean.TRUE);
    }

    @Override
    public final Color getColor(int flags)
    {
        Object asObj = getPropertyValue(flags);

        if (asObj instanceof Color)
            return (Color)asObj;

        return null;
    }
}
