/*
 * Declares typed getters, keyed by flags, for a ValueStore that is also a ValueProvider;
 * TypedReaderBase implements them over getPropertyValue.
 */
package xyz.sellevia.util.property;

import java.awt.Color;

/**
 * Typed ValueStore reader.
 */
public interface TypedReader extends ValueStore, ValueProvider
{
    public String getString(int flags);

    /**
     * In TypedReaderBase, a value that is not a Number gives 0.
     */
    public int getInt(int flags);

    public float getFloat(int flags);

    public boolean getBoolean(int flags);

    public Color getColor(int flags);
}
