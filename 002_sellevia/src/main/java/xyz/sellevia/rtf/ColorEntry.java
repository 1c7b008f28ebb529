/*
 * Pairs a color with its position in the color table. Entries sort by that index, and the string
 * form is the RTF color key, which is ";" for a null color.
 */
package xyz.sellevia.rtf;

import java.awt.Color;

/**
 * RGB color table entry.
 */
final class ColorEntry implements Comparable {
    private Color color;
    
    /**
     * Index for sort comparison.
     */
    int index;
    
    ColorEntry(Color color, int index) {
        this.color = color;
        this.index = index;
    }
    public final String toString() {
        return ColorTable.colorKey(color);
    }
    public final int compareTo(Object o) {
        ColorEntry b = (ColorEntry) o;
        return (index - b.index);
    }
}
