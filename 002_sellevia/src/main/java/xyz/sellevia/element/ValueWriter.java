/*
 * Sets a string property by numeric id and writes a disabled flag.
 */
package xyz.sellevia.element;

public interface ValueWriter
{
    boolean setStringProperty(int prop, String data);

    void appendDisabledFlag(IndentWriter writer, StringBuffer buffer);
}
