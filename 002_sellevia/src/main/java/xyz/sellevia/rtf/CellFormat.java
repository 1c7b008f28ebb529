package xyz.sellevia.rtf;

import java.awt.Insets;

import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.generator.FlexCell;

/**
 * One cell of a table row: its definition (borders, padding, \cellx) and its content, which the
 * cell's own block context collects while the cell is selected. Instances are recycled through
 * writer.cellPool.
 */

final
class CellFormat {

    private static final String[] BORDER_WORDS = {
        "\\clbrdrl", "\\clbrdrr", "\\clbrdrt", "\\clbrdrb"
    };

    private static final String[] VERTICAL_ALIGN_WORDS = {
        "\\clvertalt", "\\clvertalc", "\\clvertalb"
    };

    private RtfWriter writer;
    private TableRow row;
    private FlexCell cellNode;
    private BlockContext block;
    private StringBuffer text = new StringBuffer();
    private boolean keepFollow = false;

    /** Percentage of the table width, 0 when the cell has none. */
    float percentWidth;
    Insets padding = new Insets(0, 0, 0, 0);
    RtfBorderSide[] borders;
    float height;
    /** Width and right edge (\cellx) in twips, 0 until the row is laid out. */
    int width;
    private int right;

    final void
    init(
        TableRow row,
        FlexCell cell) {

        this.row = row;
        writer = row.tableProps.generator;
        cellNode = cell;
        text.setLength(0);
        width = right = 0;

        // Sizing 1 gives the width as a percentage of the table.
        percentWidth = (cell.getInt(134217730) == 1) ? cell.getFloat(134217731) : 0;
        height = cell.hasEntry(135266304) && cell.getBoolean(135266304)
            ? cell.getFloat(135266305) : 0;

        padding.left = (int)cell.getFloat(137376001);
        padding.right = (int)cell.getFloat(137376002);
        padding.top = (int)cell.getFloat(137376003);
        padding.bottom = (int)cell.getFloat(137376004);

        borders = writer.computeBorders(borders, cell,
            ElementProperties.tableCellBorderSideIds, ElementProperties.tableCellPaddingIds);
    }

    /**
     * Gives every cell of the row its width: cells with a percentage take it, the others share
     * what is left equally.
     */

    private void
    layoutRow() {

        TableRowBox props = row.tableProps;
        CellFormat[] cells = row.cells;
        float total = props.tableWidth();
        float taken = 0;
        int shared = 0;

        for (CellFormat cell : cells) {
            if (cell.percentWidth > 0) {
                taken += cell.percentWidth * total / 100f;
            }
            else {
                ++shared;
            }
        }

        float share = (shared > 0 && total > taken) ? (total - taken) / shared : 0;
        int x = props.margin.left;

        for (CellFormat cell : cells) {
            cell.width = (int)((cell.percentWidth > 0) ? cell.percentWidth * total / 100f : share);
            x += (cell.width > 0) ? cell.width : 1;
            cell.right = x;
        }
    }

    final TableRowBox
    getRow() {
        return row.tableProps;
    }

    /**
     * Makes the cell's block context the writer's current one.
     */

    final void
    select() {

        if (right == 0) {
            layoutRow();
        }

        if ((block = (BlockContext)writer.blockPool.pop()) == null) {
            block = new BlockContext(writer);
        }

        block.enter(this, 0, 0);
    }

    /**
     * Ends the cell's last paragraph and returns to the row's block context.
     */

    final void
    deselect() {
        block.finishBlock();
        block = null;
    }

    final void
    addText(
        String s) {
        text.append(s);
    }

    final void
    setKeepFollow(
        boolean keep) {
        keepFollow = keep;
    }

    /**
     * The cell definition: vertical alignment, borders, padding and right edge.
     */

    final String
    definition(
        boolean first,
        boolean last,
        boolean needsPard,
        boolean closesGroup) {

        if (first && right == 0) {
            layoutRow();
        }

        StringBuffer out = new StringBuffer();
        int align = cellNode.getInt(136318978);

        if (align >= 0 && align < VERTICAL_ALIGN_WORDS.length) {
            out.append(VERTICAL_ALIGN_WORDS[align]);
        }

        for (int i = 0; i < borders.length; ++i) {
            if (!borders[i].isNone()) {
                out.append(borders[i].prependTo(BORDER_WORDS[i]));
            }
        }

        appendPadding(out, "\\clpadl", "\\clpadfl3", padding.left);
        appendPadding(out, "\\clpadr", "\\clpadfr3", padding.right);
        appendPadding(out, "\\clpadt", "\\clpadft3", padding.top);
        appendPadding(out, "\\clpadb", "\\clpadfb3", padding.bottom);

        if (percentWidth > 0) {
            out.append("\\clftsWidth2\\clwWidth").append(String.valueOf((int)(percentWidth * 50f)));
        }

        out.append("\\cellx").append(String.valueOf(right));
        return out.toString();
    }

    private static void
    appendPadding(
        StringBuffer out,
        String word,
        String unit,
        int value) {

        if (value > 0) {
            out.append(word).append(String.valueOf(value)).append(unit);
        }
    }

    /**
     * The cell's paragraphs in an open group that the row closes after \cell; an empty cell gets
     * an empty table paragraph.
     */

    final String
    content(
        String rowDefinition) {

        int depth = row.tableProps.context.depth + 1;
        String s = (text.length() > 0) ? text.toString()
            : "\\pard\\plain\\intbl" + ((depth > 1) ? "\\itap" + depth : "") + " ";

        if (keepFollow) {
            s = s.replace("\\intbl", "\\intbl\\keepn");
        }

        return "{" + s;
    }

    final void
    release() {
        row = null;
        cellNode = null;
        block = null;
        text.setLength(0);
        keepFollow = false;
        writer.cellPool.push(this);
    }
}
