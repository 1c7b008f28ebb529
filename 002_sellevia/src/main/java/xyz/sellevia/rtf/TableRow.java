/*
 * Builds the RTF for one table row. buildRow computes the row-definition keywords from the table
 * box and the row node and creates one CellFormat per existing cell. These keywords are \trowd,
 * left edge, height, width, borders, padding, spacing and keep. toString needs buildRow first: it
 * appends keep flags and cell definitions, closes each cell's content with \cell or \nestcell, and
 * wraps the result as a \row or a nested-table props group. Rows and cells come from the writer's
 * pools and go back to them through release. selectCell and deselectCell mark the cell being laid
 * out.
 */
package xyz.sellevia.rtf;

import xyz.sellevia.generator.FlexCell;
import xyz.sellevia.generator.FlexContainer;
import xyz.sellevia.element.ElementProperties;
import xyz.sellevia.util.StringUtil;

final class TableRow {

    private RtfWriter writer;
    TableRowBox tableProps;

    CellFormat[] cells;

    private StringBuffer output;
    private CellFormat selectedCell = null;

    boolean needsPard = false;
    boolean closesGroup = false;
    
    // trkeep
    private boolean keepRow = false;

    // trkeepfollow
    private boolean keepFollow = false;
    
    TableRow(RtfWriter r) {
        writer = r;
    }

    final void buildRow(TableRowBox props, FlexContainer row, boolean willRepeat) {
        this.tableProps = props;
        // Both flags start true unless the config says never keep rows together, and keepTogether
        // overrides that setting. Row entry 121634817 then forces keepRow. allowBreak clears
        // keepRow afterwards and so wins. Row entry 121634818 forces keepFollow, which allowBreak
        // does not touch.
        this.keepFollow = this.keepRow = !writer.config.neverKeepRowsTogether || 
                props.keepTogether;
        if (row.hasEntry(121634817)) {
            this.keepRow = true;
        }
        if (props.allowBreak) {
            this.keepRow = false;
        }
        if (row.hasEntry(121634818)) {
            this.keepFollow = true;
        }
        this.buildCells(row);
        // Header rows repeat only when both the caller and the table ask for it.
        boolean repeatHeader = willRepeat && props.repeatHeader;

        StringBuffer out = new StringBuffer();
        out.append("\\trowd");

        // gap between cells
        out.append("\\trgaph").append(String.valueOf(tableProps.cellGap));
        
        int wm = writer.config.tuneFor;
        int halfGap = props.cellGap;
        int props_indent = 0;
        int colHalf = 0;
        // With tuneFor 1, the indent is the negative of the gap plus the first cell's left
        // padding: a gap of 100 and padding of 50 give -150. With tuneFor 2, half the first left
        // border is added to halfGap. Example: gap 100 and border 40 give halfGap 120, which
        // exceeds 40, so the indent is 140. Other modes keep an indent of 0.
        switch (wm) {
            case 1: {
                props_indent = (int)(0.0F - (props.cellGap + cells[0].padding.left));
                if (props.horizontalSpacing > 0) {
                    props_indent = props_indent - (props.horizontalSpacing << 1)
                            - RtfBorderSide.measureWidth(120586496, row);
                }
                // When the indent is still 0, half the border width is subtracted.
                if (props_indent == 0) {
                    props_indent -= RtfBorderSide.measureWidth(120586496, row) / 2;
                }
                break;
            }
            case 2: {
                colHalf = cells[0].borders[0].getTotalWidth();
                halfGap += colHalf / 2;
                props_indent = (halfGap > colHalf) ? halfGap + (colHalf / 2) : colHalf;
                break;
            }
        }
        
        // left edge of the row of cells
        out.append("\\trleft").append(String.valueOf(props.margin.left + props_indent));

        //row height
        float min_row_height = row.getMaxExtent();
        // A non-positive extent writes no \trrh.
        if (min_row_height > 0) {
            out.append("\\trrh").append(String.valueOf((int)min_row_height));
        }
        
        if (repeatHeader) { // applies to table header rows
            out.append("\\trhdr");
        }

        // preferred row width
        if (wm == 2) {
            // With tuneFor 2, only width modes 1 and 2 are written, both as twips less half the
            // left border.
            switch (props.widthMode) {
                case 1:
                case 2:
                    out.append("\\trftsWidth3\\trwWidth").append(
                            String.valueOf(props.width - colHalf / 2));
                    break;
            }
        } else {
            switch (props.widthMode) {
                case 0:
                    out.append("\\trftsWidth1");
                    break;
                case 1:
                    float width = props.width;
                    // In mode 1 with tuneFor 0, a nested table adds its extra amounts. Otherwise
                    // the gap and padding of the outer cells are subtracted. Example: 4500 of an
                    // available 9000 gives 2500, and the result is capped at 5000.
                    if (wm == 0) {
                        if (props.nested) { // nested table
                            width += props.extraLeft + props.extraRight;
                        } else {
                            width = width - (props.cellGap + cells[0].padding.left)
                                    - (props.cellGap + cells[cells.length - 1].padding.right);
                        }
                    }
                    // width in fiftieths of a percent
                    int tableWidth = (int)(width / props.availableWidth * 5000f);
                    if (tableWidth > 5000) {
                        tableWidth = 5000;
                    }
                    out.append("\\trftsWidth2\\trwWidth")
                            .append(String.valueOf(tableWidth));
                    break;
                case 2:
                    out.append("\\trftsWidth3\\trwWidth")
                            .append(String.valueOf(props.width));
                    break;
            }
        }

        if (props.autofit) {
            out.append("\\trautofit1");
        }

        // justification
        out.append(RtfTables.JUSTIFICATION_TAGS[props.alignment]);
        
        // default borders
        for (int s = 0; s < 6; s++) {
            // The shared DEFAULT side is refilled for each of the six sides and read at once,
            // before the next setStyle call.
            RtfBorderSide.DEFAULT.setStyle(writer, row, ElementProperties.tableBorderSideIds[s]);
            out.append(RtfBorderSide.DEFAULT.prependTo(RtfTables.INT_BORDER_INDEX_TABLE[s]));
        }

        // cell padding
        if (halfGap > 0) {
            // halfGap may include half the left border under tuneFor 2, and the same value is used
            // for left and right padding.
            StringUtil.appendFormat(out,
                    "\\trpaddl%1%\\trpaddfl3\\trpaddr%1%\\trpaddfr3",
                    String.valueOf(halfGap));
        }
        // cell spacing
        if (props.horizontalSpacing > 0) {
            StringUtil.appendFormat(out,
                    "\\trspdl%1%\\trspdfl3\\trspdr%1%\\trspdfr3",
                    String.valueOf(props.horizontalSpacing));
        }
        if (props.verticalSpacing > 0) {
            StringUtil.appendFormat(out,
                    "\\trspdt%1%\\trspdft3\\trspdb%1%\\trspdfb3",
                    String.valueOf(props.verticalSpacing));
        }

        // trkeep
        if (keepRow) {
            out.append("\\trkeep");
        }
        // output is kept for toString, which extends it further.
        output = out;
    }

    /**
     * cells holds the cells the row renders (its active ones), packed in order, so a cell's
     * getStart() is its index here. A cell without a percentage counts as 5 toward the total but
     * keeps 0. Example: 60, 60 and one unset cell give 125, so each 60 becomes 48.
     */
    private void buildCells(FlexContainer row) {
        // The array is sized by getUsedCount and filled, in child order, with each child that
        // exists.
        int numBoxes = row.getUsedCount();
        cells = new CellFormat[numBoxes];
        float totalPercent = 0;
        int numGridCols = 0;
        FlexCell[] cellNodes = row.getChildren();
        for (int boxIndex = 0, count = row.getChildCount(); boxIndex < count; boxIndex++) {
            FlexCell cellNode;
            if ((cellNode = cellNodes[boxIndex]).exists()) {
                CellFormat cell;
                // An empty pool returns null, and a new cell is created instead.
                if ((cell = (CellFormat)writer.cellPool.pop()) == null) { // reuse a pooled cell if available
                    cell = new CellFormat();
                }
                cells[numGridCols++] = cell;
                cell.init(this, cellNode);
                totalPercent += (cell.percentWidth > 0) ? cell.percentWidth : 5.0F;
            }
        }
        // cells may add up to more than 100%, in which case each is scaled proportionately.
        if (totalPercent > 100) {
            for (CellFormat cell : cells) {
                if (cell.percentWidth > 0) {
                    cell.percentWidth = (cell.percentWidth / totalPercent) * 100f;
                }
            }
        }
    }

    /**
     * Cells are released first. After that, the row goes back to the writer's pool with its
     * references cleared.
     */
    final void release() {
        tableProps = null;
        output = null;
        if (this.cells != null) {
            this.releaseCells();
        }
        writer.rowPool.push(this);
    }

    final void releaseCells() {
        // cells must be non-null; release checks this before calling.
        for (CellFormat cell : cells) {
            cell.release();
        }
        cells = null;
    }

    final void setKeepFollow(boolean keep) {
        keepFollow = keep;
    }

    final void selectCell(int index) {
        // index is a cell's getStart(), which is its position in cells.
        selectedCell = cells[index];
        selectedCell.select();
    }

    final void deselectCell() {
        selectedCell.deselect();
        selectedCell = null;
    }

    final CellFormat getSelectedCell() {
        return selectedCell;
    }

    public final String toString() {

        String outputStr = output.toString();

        // Each keyword is appended only if it is not already present. Note that "\trkeepfollow"
        // also contains "\trkeep".
        if (this.keepRow && outputStr.indexOf("\\trkeep") < 0) {
            output.append("\\trkeep");
        }
        if (this.keepFollow && outputStr.indexOf("\\trkeepfollow") < 0) {
            output.append("\\trkeepfollow");
        }

        // output is extended in place here, so the definition read below includes every cell
        // definition. The first and last cells are flagged for CellFormat.
        for (int c = 0, count = cells.length; c < count; c++) {
            CellFormat cell = cells[c];
            output.append(cell.definition(
                c == 0, c + 1 == count,
                needsPard, closesGroup));
        }
        outputStr = output.toString();

        StringBuffer bcells = new StringBuffer();
        for (CellFormat cell : cells) {
            cell.setKeepFollow(keepFollow);
            // Each cell's content receives the full row definition and is closed with a brace.
            bcells.append(cell.content(outputStr));
            bcells.append(tableProps.nested? "\\nestcell}" : "\\cell}");
        }

        StringBuffer rows = new StringBuffer();
        // A nested row puts its cells first and then the definition inside \nesttableprops with
        // \nestrow. A top-level row puts the definition, then the cells, then \row.
        if (tableProps.nested) { // nested table
            rows.append(bcells.toString());
            StringUtil.appendFormat(rows,
                    "{\\*\\nesttableprops%1%\\nestrow}",
                    outputStr);
        } else {
            if (needsPard) {
                // The group opened here is closed by this row only when closesGroup is set.
                rows.append("\\pard{");
            }
            rows.append(outputStr);
            rows.append(bcells.toString());
            rows.append("\\row");
            if (closesGroup) {
                rows.append('}'); // close group
            }
        }

        return rows.toString();
    }

}
