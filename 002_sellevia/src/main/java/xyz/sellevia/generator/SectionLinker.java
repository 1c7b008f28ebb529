package xyz.sellevia.generator;

/**
 * Links the output of a generator run for a part of another generator's output to that output:
 * when the parent's output carries licence marks (its main result is dirty), the part's output is
 * split and marked the same way.
 */
final class SectionLinker
{
    private SectionLinker() {
    }

    static void link(AbstractGenerator child, int slotCount, String[] levels, String[] names,
        String[] types, boolean dirty)
    {
        if (dirty && child.imageWriter != null)
            child.imageWriter.isSplit = true;
    }
}
