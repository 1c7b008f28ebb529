package xyz.sellevia.rtf;

/**
 * A bullet picture of the list table's \listpicture group; \levelpictureN refers to it by index.
 */

final
class PictureRef
    implements Comparable {

    final int index;
    private String picture;

    PictureRef(
        int index,
        String picture) {
        this.index = index;
        this.picture = picture;
    }

    @Override
    public final int
    compareTo(
        Object o) {
        return index - ((PictureRef)o).index;
    }

    /**
     * The {\pict ...} group.
     */

    @Override
    public final String
    toString() {
        return picture;
    }
}
