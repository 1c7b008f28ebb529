package xyz.sellevia.rtf;

import xyz.sellevia.generator.FlexLayout;
import xyz.sellevia.generator.FlexCell;
import xyz.sellevia.generator.LayoutVisitor;
import xyz.sellevia.generator.FlexContainer;
import xyz.sellevia.generator.BaseRenderNode;
import xyz.sellevia.generator.GeneratorContext;
import xyz.sellevia.element.FloatPadding;

/**
 * Generates RTF for table nodes.
 */
public final class TableElement extends LayoutVisitor {

    private RtfWriter renderer;
    private TableRowBox props;
    private FloatPadding margin = new FloatPadding();

    public TableElement(RtfGenerator r) {
        super(r);
    }

    @Override
    protected final void attach(GeneratorContext s, BaseRenderNode cp) {
        super.attach(s, cp);
        // The writer is taken from the container set by super.init, so the other callbacks only
        // work after init has run.
        renderer = (RtfWriter)canvas;
    }

    @Override
    public final void attachTo(FlexLayout table) {
        // The row properties are built before delegating, so props is already set for any callback
        // that reads it, including margins().
        props = new TableRowBox(renderer, table);
        super.attachTo(table);
    }
    
    @Override
    protected final FloatPadding margins() {
        // Inside a block, the block's indents replace the inherited margins and topValue and
        // bottomValue are zeroed. FlexLayout reads the slots in tableMarginIds order (left, right,
        // top, bottom), so topValue is its right margin and rightValue its top margin. Either way
        // the table's extra left and right amounts go into leftValue and rightValue. The
        // same FloatPadding object is returned on every call.
        if (renderer.blockContext != null) {
            margin.leftValue = renderer.blockContext.indentLeft;
            margin.rightValue = renderer.blockContext.indentRight;
            margin.topValue = 0;
            margin.bottomValue = 0;
        } else {
            margin.copyFrom(super.margins());
        }
        margin.leftValue += props.extraLeft;
        margin.rightValue += props.extraRight;
        return margin;
    }

    @Override
    public final void beginBlock() {
        renderer.blockContext.enterRowBox(state, props);
    }

    @Override
    public final void startRows() {/*nop*/}

    @Override
    public final void pushState(FlexContainer row) {
        props.addRow(node, row, (kind == 1));
    }

    @Override
    public final void popState() {/*nop*/}

    @Override
    public final void renderLeaf(FlexCell td, int rowIndex) {
        // The cell is looked up by its own index. cellHeight() is only valid between startCell and
        // endCell, because endCell clears the selection.
        props.currentRow().selectCell(td.getStart());
    }

    @Override
    public final void finishRow() {
        props.currentRow().deselectCell();
    }

    @Override
    public final float getPosition() {
        return props.currentRow().getSelectedCell().height;
    }

    @Override
    public final void endBlock() {
        renderer.blockContext.closeTable(state, 0);
    }
    
}
