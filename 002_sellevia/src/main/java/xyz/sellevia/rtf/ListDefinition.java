package xyz.sellevia.rtf;

import java.io.InputStream;

import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.generator.StreamImageInfo;

/**
 * One list of the document: its \listtable and \listoverridetable entries, the margins it adds to
 * the block and the marker of each item. Each list, nested or not, is a simple one-level list of
 * its own; the nesting level shows in the indents the block context adds up.
 */

final
class ListDefinition {

    /** Hanging indent of the marker, in twips. */
    static final int HANGING = 360;

    private int id;
    private int type;
    private int itemNumber = 0;
    private PictureRef picture = null;
    private FloatPadding margins;

    ListDefinition(
        BlockContext state,
        int level,
        ParagraphElement element) {

        RtfWriter writer = state.writer;
        type = element.getInt(150994945);

        // left: first-line offset (none, the marker hangs by itself); top: left indent;
        // right: space before the list; bottom: space after it.
        margins = new FloatPadding(0, element.getFloat(156237825) + HANGING,
            element.getFloat(156237827), element.getFloat(156237828));

        writer.listDefinitions.add(this);
        id = writer.listDefinitions.size();

        Object url = element.getPropertyValue(152109057);
        if (url != null) {
            picture = (PictureRef)writer.listPictures.get(url);
            if (picture == null) {
                String pict = pictureOf(element.loadStylesheet());
                if (pict != null) {
                    picture = new PictureRef(writer.listPictures.size(), pict);
                    writer.listPictures.put(url, picture);
                }
            }
        }
    }

    /**
     * The {\pict} group of a PNG or JPEG bullet image, or null.
     */

    private static String
    pictureOf(
        StreamImageInfo image) {

        if (image == null || image.format < 3 || image.format > 5) {
            return null;
        }

        StringBuffer out = new StringBuffer("{\\pict");
        out.append(image.format == 3 ? "\\jpegblip" : "\\pngblip");
        out.append("\\picw").append(String.valueOf(image.pixelWidth));
        out.append("\\pich").append(String.valueOf(image.pixelHeight)).append(' ');

        InputStream in = image.openStream();
        if (in == null) {
            return null;
        }

        int written;
        try {
            written = xyz.sellevia.util.PathUrlUtil.appendHex(out, in, 0, -1);
        }
        catch (Exception ex) {
            written = 0;
        }
        image.closeStream();

        return (written > 0) ? out.append('}').toString() : null;
    }

    final FloatPadding
    getMargins() {
        return margins;
    }

    /**
     * The paragraph words that put a paragraph into this list.
     */

    final String
    listReference() {
        return "\\ls" + id + "\\ilvl0";
    }

    /**
     * The marker text of the next item: a bullet, or the item number and a dot.
     */

    final String
    nextMarker() {

        ++itemNumber;
        return (type == 1) ? itemNumber + "." : "\\'b7";
    }

    final String
    buildListTemplate() {

        StringBuffer out = new StringBuffer();
        out.append("{\\list\\listtemplateid").append(id).append("\\listsimple{\\listlevel");

        if (type == 1) {
            out.append("\\levelnfc0\\leveljc0\\levelfollow0\\levelstartat1");
            out.append("{\\leveltext\\'02\\'00.;}{\\levelnumbers\\'01;}");
        }
        else {
            out.append("\\levelnfc23\\leveljc0\\levelfollow0\\levelstartat1");
            if (picture != null) {
                out.append("\\levelpicture").append(picture.index);
            }
            out.append("{\\leveltext\\'01\\'b7;}{\\levelnumbers;}");
        }

        out.append("\\fi-").append(HANGING).append("\\li").append((int)margins.topValue);
        out.append("}{\\listname ;}\\listid").append(id).append('}');
        return out.toString();
    }

    final String
    buildListOverride() {
        return "{\\listoverride\\listid" + id + "\\listoverridecount0\\ls" + id + "}";
    }
}
