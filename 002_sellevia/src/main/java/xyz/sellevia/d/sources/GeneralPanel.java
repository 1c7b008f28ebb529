/*
 * Builds an inspector page over the owner's paragraph styles, with rows chosen by the element's
 * category and type, and keeps two rows in step with the user's edits. The owning FormattingPanel
 * supplies the ElementBase that values are read from and the paragraphStyles list the rows come
 * from. This panel is passed to initView as the value provider, and getPropertyValue answers from
 * that ElementBase with two overrides. Edits to certain rows, and every load or reset, call the
 * owner's refreshStyleLayout. refreshState and refresh re-apply the visibility and editability
 * rules after changes.
 */
package xyz.sellevia.d.sources;

import xyz.sellevia.element.ElementBase;
import xyz.sellevia.contextmenu.StyledElementPanel;
import xyz.sellevia.util.IntHashMap;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.inspector.PropertyEvent;
import xyz.sellevia.util.inspector.PropertyItem;
import xyz.sellevia.util.property.Property;
import xyz.sellevia.util.property.ValueProvider;

/**
 * Dialog page with the general formatting settings of an element.
 */
public final class GeneralPanel extends StyledElementPanel
        implements ValueProvider {

    public GeneralPanel(FormattingPanel fp) {
        super(fp.getApp());
        owner = fp;
        settings = fp.settings;

        int[] localeProps = null;
        // The array has 14 slots. The first nine are fixed, and count marks the next free slot, so
        // optional ids are appended from index 9 and any slot never reached stays 0.
        int[] baseProps = {
            134217728,
            218103808,
            33554432,
            16777216,
            67108864,
            50331648,
            83886080,
            100663296,
            150994944,
            0,
            0,
            0,
            0,
            0};
        int count = 9;
        int format;
        // Any category other than 13 adds one row at slot 9. For example, category 5 with type 12
        // fills slots 9 to 12 and leaves slot 13 at 0, while category 13 with type 12 fills slots
        // 9 to 11.
        if ((format = settings.getCategory()) != 13) {
            count++;
            baseProps[9] = 1912602624;
        }
        switch (settings.getType()) {
        case 12:
            baseProps[count++] = 304152578;
            baseProps[count++] = 304152577;
            // The last append does not advance count, because nothing is appended after the
            // switch.
            baseProps[count] = 304152579;
            break;
        case 13:
            break;
        case 14:
            // Type 14 adds two locale rows and then runs the type 16 step as well.
            localeProps = new int[] {303038464, 1895825408};
            // falls through
        case 16:
            Property p = owner.paragraphStyles.getEntryById(1962934272);
            // The option is true exactly when the category is not 13.
            p.setOption(528, format != 13);
            break;
        default:
            // Every other type adds one row, without advancing count.
            baseProps[count] = 304152576;
            break;
        }
        initView(owner.paragraphStyles, this,
                localeProps, baseProps);
        // Type 14 keeps the default column widths.
        if (owner.settings.getType() != 14) {
            content.setColumnWidths(new int[] {
                210, 370, 60});
        }
        setGroup("General");
    }

    @Override
    protected final void refreshState() {
        updateVisibility();
        updateEnabled();
    }

    @Override
    public final Object getPropertyValue(int prop) {
        // While row 304152579 is checked, 304152580 reports TRUE whatever the settings hold, and
        // updateEnabled hides that row in the same state.
        if (prop == 304152580 && content.getBoolean(
                304152579)) {
            return Boolean.TRUE;
        }
        switch (prop) {
        case 1962934272:
            // Reports the first subtype id of the current category, so getSubtypeIds must return
            // at least one id.
            return MathUtil.toObject(settings
                    .getSubtypeIds(settings.getCategory())[0]);
        default:
            return settings.getPropertyValue(prop);
        }
    }

    @Override
    public final void onPropertyEdited(PropertyEvent e) {
        // The base class handles the edit first, so the content already holds the new value when
        // the rows below are updated.
        super.onPropertyEdited(e);
        switch (e.getPropertyId()) {
        case 304152579:
            updateEnabled();
            break;
        case 1912602624:
            owner.refreshStyleLayout();
            break;
        case 1962934272:
            updateVisibility();
            owner.refreshStyleLayout();
            break;
        }
    }

    private void updateVisibility() {
        // This rule applies to category 13 only.
        if (settings.getCategory() != 13) {
            return;
        }
        PropertyItem pi;
        if ((pi = content.getRowAt(1912602624)) != null) {
            // Row 1912602624 is editable only while 1962934272 holds 15, and then it is filled
            // with the child types for 15. With any other value it becomes read-only and keeps its
            // old value.
            if (content.getInt(1962934272)
                    == 15) {
                pi.setEditable(true);
                pi.setValue(settings.getChildTypes
                        (15));
            } else {
                pi.setEditable(false);
            }
        }
        content.refresh();
    }

    /**
     * Hides row 304152580 while row 304152579 is checked and shows it again otherwise. A missing
     * row is skipped.
     */
    private void updateEnabled() {
        PropertyItem pi;
        if ((pi = content.getRowAt(304152580)) != null) {
            pi.setVisible(!content.getBoolean(304152579));
            pi.fireUpdate();
        }
    }

    @Override
    public final void refresh() {
        // Runs before the base refresh so the redraw sees the current visibility.
        updateEnabled();
        super.refresh();
    }

    @Override
    protected final void readSettings(
            IntHashMap settings) {
        super.readSettings(settings);
        // Loaded values can change the style layout, so the owner rebuilds it after the base class
        // has applied them.
        owner.refreshStyleLayout();
    }

    @Override
    public final void resetSettings() {
        super.resetSettings();
        // The same layout rebuild follows a reset.
        owner.refreshStyleLayout();
    }

    @Override
    public final void restore() {
        super.restore();
        PropertyItem pi;
        // Row 303038466 is reset only while the dialog is hidden.
        if (!getDialog().isShowing()) {
            if ((pi = content.getRowAt(303038466)) != null) {
                pi.reset();
                pi.fireUpdate();
            }
        }
    }

    @Override
    public final String getTabName() {
        return "03101540";
    }

    /**
     * Set once in the constructor and used for paragraphStyles and for layout refreshes.
     */
    private FormattingPanel owner;
    /**
     * The owner's element settings, queried for category, type, subtypes and values.
     */
    private ElementBase settings;
}
