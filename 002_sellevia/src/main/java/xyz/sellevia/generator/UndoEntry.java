package xyz.sellevia.generator;

/**
 * One value of the generator context saved on the undo stack: its kind (0 element, 1 render node,
 * 2 writer, 3 iterator, 4 section block, 5 stock-section call) and the scope depth at which
 * GeneratorContext.endUndoScope puts it back. Entries are pooled.
 */
final class UndoEntry {

    int depth;
    int type;
    Object value;

    /**
     * Entries are equal when they save the same kind of value for the same scope, so that
     * a kind is saved only once per scope (GeneratorContext.recordUndo).
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof UndoEntry))
            return false;
        UndoEntry other = (UndoEntry)obj;
        return other.depth == depth && other.type == type;
    }

    @Override
    public final int hashCode() {
        return depth * 8 + type;
    }
}
