package xyz.sellevia.util;

/**
 * Allows sorting and searching of named, numerical entries.
 */
final class NamedEntry implements Comparable {
    private int    priority;
    private String name;

    boolean marked = false;


    NamedEntry(int priority, String name) {
        this.priority = priority;
        this.name = name;
    }

    /**
     * Returns this entry's name.
     */
    @Override
    public final String toString() {
        return this.name;
    }

    /**
     * Tests this entry's name for equality to the string form of another object.
     */
    @Override
    public final boolean equals(Object obj) {
        // Equality goes by name, while compareTo goes by priority, so two entries can compare as 0
        // and still be unequal. A null argument throws NullPointerException.
        return this.name.equals(obj.toString());
    }

    static int channelCount(int colorID) {
        // 0x100 gives 3, 0x200 gives 4, neither gives 2; 0x300 gives 3 because 0x100 is tested
        // first.
        return (colorID & 0x100) != 0
                    ? 3
                    : ((colorID & 0x200) != 0 ? 4 : 2);
    }

    /**
     * Compares this entry with the given entry for order,
     * for implementation of Comparable.
     */
    @Override
    public final int compareTo(Object obj) {
        // Lower priority sorts first.
        return this.priority - ((NamedEntry) obj).priority;
    }
}
