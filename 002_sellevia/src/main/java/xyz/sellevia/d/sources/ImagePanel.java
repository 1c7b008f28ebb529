/*
 * Shows the image formatting rows of an element's body in an inspector, with an ImagePreview
 * beside it, and exchanges changes with the other pages through named events. An incoming "image"
 * event sets or loads the preview picture. Every edit refreshes the preview and sends the whole
 * content out as "image_formatting". getPropertyValue lets rows in one id group read the values of
 * their base rows.
 */
package xyz.sellevia.d.sources;

import java.awt.Image;

import javax.swing.JComponent;

import xyz.sellevia.contextmenu.StyledElementPanel;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.ValueProvider;

/**
 * Dialog page for adjusting image formatting settings.
 */
public final class ImagePanel extends StyledElementPanel
        implements ValueProvider {

    public ImagePanel(FormattingPanel owner) {
        super(owner.getApp());
        initView(owner.settings.getBody(), this,
                new int[] {
            218103808
        }, null);
        content.setColumnWidths(new int[] {
            260, 370, 60
        });
        setGroup("Image");
    }

    @Override
    public final String getTabName() {
        return "03101539";
    }

    @Override
    protected final JComponent createSideComponent() {
        // onContentChanged, onMessage and onPropertyEdited all use imageView, so they depend on
        // this having run first.
        imageView = new ImagePreview(getApp());
        // The preview reads its options from the inspector content itself, so edits show up
        // without values being copied.
        imageView.setOptions(content);
        return imageView;
    }

    @Override
    protected final void onContentChanged() {
        imageView.refresh();
    }

    @Override
    protected final void handleEvent(
            String tag, Object newValue, Object oldValue) {
        if (tag == "image") {
            // newValue must be non-null. Anything other than an Image is loaded by its toString() name.
            if (newValue instanceof Image) {
                imageView.setImage((Image) newValue);
            } else {
                imageView.loadImage(newValue.toString());
            }
            imageView.refresh();
        }
    }

    @Override
    public final Object getPropertyValue(int prop) {
        // An id in group 220200960 with nonzero bits under 0xf00 takes the value of the row whose
        // id has those bits cleared. For example, 220200960 + 0x300, which is 220201728, reads row
        // 220200960. Every other id, and a missing row, gives null.
        int group = prop & 0x7ff00000;
        int subgroup = prop & 0xf00;
        if (group == 220200960
                && subgroup != 0) {
            int key = prop & ~0xf00;
            PropertyItem pi;
            if ((pi = content.getRowAt(key)) != null) {
                return pi.getValue();
            }
        }
        return null;
    }

    @Override
    public final void onPropertyEdited(PropertyEvent e) {
        super.onPropertyEdited(e);
        int prop = e.getPropertyId();
        int group = prop & 0x7ff00000;
        int subgroup = prop & 0xf00;
        // An edit to a base row of that group refreshes the whole page, so rows that read it
        // through getPropertyValue show the new value.
        if (group == 220200960
                && subgroup == 0) {
            refresh();
        }
        imageView.refresh();
        fireEvent("image_formatting", content);
    }

    /**
     * Created in createSideComponent, not in the constructor.
     */
    private ImagePreview imageView;
}
