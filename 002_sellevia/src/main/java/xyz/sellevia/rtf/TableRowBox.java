package xyz.sellevia.rtf;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.element.FloatPadding;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.generator.FlexContainer;
import xyz.sellevia.generator.FlexLayout;
import xyz.sellevia.generator.GeneratorContext;

/**
 * The rows of one table, with the table properties that their row definitions read. Rows are
 * collected while their cells are rendered and written together when the table ends.
 */

final
class TableRowBox
    extends ElementHandler {

    /** Half the space between the text of two cells (\trgaph), in twips. */
    int cellGap;
    int horizontalSpacing;
    int verticalSpacing;
    /** Left and right edge of the table, from the block indents and the table margins. */
    Insets margin = new Insets(0, 0, 0, 0);
    /** right: space before the table, bottom: space after it. */
    FloatPadding spacing;
    int width;
    int widthMode;
    boolean nested;
    float extraLeft;
    float extraRight;
    float availableWidth;
    boolean autofit;
    int alignment;
    boolean keepTogether;
    boolean allowBreak;
    boolean repeatHeader;

    private List rows = new ArrayList();

    TableRowBox(
        RtfWriter writer,
        FlexLayout table) {

        super(writer);

        BlockContext block = writer.blockContext;
        nested = block.currentElement != null;

        cellGap = (int)table.getFloat(101724162);
        horizontalSpacing = (int)table.getFloat(101720066);
        verticalSpacing = (int)table.getFloat(101720067);
        extraLeft = table.getFloat(104857601);
        extraRight = table.getFloat(104857602);
        spacing = new FloatPadding(0, 0, table.getFloat(104857603), table.getFloat(104857604));

        // The space for the table: the cell's width inside a cell, else the page's text width.
        availableWidth = nested ? block.currentElement.width : writer.textWidth();
        availableWidth -= block.indentLeft + block.indentRight;
        if (availableWidth <= 0) {
            availableWidth = 1;
        }

        // 0: automatic, 1: percentage of the available width, 2: fixed width in twips.
        widthMode = table.getInt(100663298);
        float value = table.getFloat(100663299);
        width = (int)((widthMode == 1) ? availableWidth * value / 100f : value);

        autofit = layoutConfig.allowAutoFit && table.getBoolean(100663301);
        alignment = table.getInt(100663300);
        keepTogether = table.getBoolean(105906178);
        allowBreak = layoutConfig.neverKeepRowsTogether && !keepTogether;
        repeatHeader = table.getBoolean(105906177);
    }

    @Override
    protected final void
    start(
        BlockContext blockContext) {

        super.start(blockContext);
        margin.left = blockContext.indentLeft + (int)extraLeft;
        margin.right = blockContext.indentRight + (int)extraRight;
    }

    /**
     * The width the cells share.
     */

    final float
    tableWidth() {
        return (widthMode == 0 || width <= 0) ? availableWidth - extraLeft - extraRight : width;
    }

    final void
    addRow(
        TemplateElement node,
        FlexContainer row,
        boolean repeat) {

        TableRow tableRow = (TableRow)generator.rowPool.pop();

        if (tableRow == null) {
            tableRow = new TableRow(generator);
        }

        tableRow.buildRow(this, row, repeat);
        rows.add(tableRow);
    }

    final TableRow
    currentRow() {
        return (TableRow)rows.get(rows.size() - 1);
    }

    /**
     * Writes the rows; the first opens the group that the last one closes.
     *
     * @return the space after the table
     */

    @Override
    protected final int
    write(
        GeneratorContext ctx) {

        if (!rows.isEmpty()) {

            ((TableRow)rows.get(0)).needsPard = true;
            ((TableRow)rows.get(rows.size() - 1)).closesGroup = true;

            StringBuffer out = new StringBuffer();

            for (int i = 0, n = rows.size(); i < n; ++i) {
                TableRow row = (TableRow)rows.get(i);
                out.append(row.toString());
                row.release();
            }

            rows.clear();

            if (nested || ctx == null) {
                context.appendText(out.toString());
            }
            else {
                ctx.writeRaw(out.toString());
            }
        }

        return (int)spacing.bottomValue;
    }
}
