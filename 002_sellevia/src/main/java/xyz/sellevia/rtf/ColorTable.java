/*
 * Maps RTF color keys to entries so that each distinct color gets one stable index. entryFor
 * returns the existing entry for a color, or adds a new one at the end. writeTable emits all
 * entries as a \colortbl group, sorted by index. The constructor fills index 0 with the null
 * default entry and indices 1 to 16 with the preset colors, so the first color added afterwards
 * usually gets index 17.
 */
package xyz.sellevia.rtf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.util.StringUtil;

/**
 * Table of colors used in an RTF file.
 */
final class ColorTable extends HashMap {

    ColorTable() {

        // default color at index 0
        createEntry(null);
        for (int i = 0; i < 16; i++) {
            int[] rgb = RtfTables.DEFAULT_COLORS[i];
            createEntry(new Color(rgb[0], rgb[1], rgb[2]));
        }

    }

    final ColorEntry entryFor(Color color) {
        // lookup by the RTF color key
        ColorEntry e;
        if ((e = (ColorEntry)get(
                ColorTable.colorKey(color))) == null) {

            e = createEntry(color);
        }
        return e;
    }

    private ColorEntry createEntry(Color color) {
        // The new index is the map size before insertion, so indices run 0, 1, 2, … while each
        // inserted key is new.
        ColorEntry e = new ColorEntry(color, size());
        put(e.toString(), e);
        return e;
    }

    /**
     * Compute a key for this color.
     */
    static String colorKey(Color color) {
        if (color != null) {
            return StringUtil.formatAll("\\red%1%\\green%2%\\blue%3%;",
                    String.valueOf(color.getRed()),
                    String.valueOf(color.getGreen()),
                    String.valueOf(color.getBlue()));
        }
        return ";";
    }

    final void writeTable(GeneratorContext r) {
        // A HashMap keeps no order, so sorting by index is what puts each color at the table
        // position its index refers to.
        List list = new ArrayList(values());
        Collections.sort(list);
        r.writeRaw("{\\colortbl");
        for (Iterator i = list.iterator(); i.hasNext();) {
            ColorEntry entry = (ColorEntry)i.next();
            r.writeRaw(entry.toString());
        }
        r.writeRaw("}");
    }
}
