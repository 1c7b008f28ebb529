/*
 * Handles an HTML TABLE: TR tags create TableRow handlers, which become the current handler and
 * collect the cells. When openBlock runs, the rows are laid into a grid that follows colspan and
 * rowspan. Each cell's word count sets its column weights and its width percentage. The grid is
 * then turned into a FlexLayout with one FlexContainer per row, and each cell's content is
 * rendered through a LayoutVisitor into a node of its own. Closing TABLE returns control to the
 * parent FlowHandler through endNested, and the property methods answer from the TABLE attributes.
 */
package xyz.sellevia.html.handler;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.generator.ContainerNode;
import xyz.sellevia.generator.FlexCell;
import xyz.sellevia.generator.FlexContainer;
import xyz.sellevia.generator.FlexLayout;
import xyz.sellevia.generator.LayoutVisitor;
import xyz.sellevia.generator.TrackSize;
import xyz.sellevia.util.MathUtil;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueStore;

/**
  Handler of an HTML TABLE element.  Collects the rows of the table
  and lays out their cells as a grid.
*/
public final
class  Table extends ElementHandler
{

   /**
    * TableRow handlers in source order; openBlock reads their cells and columnCount.
    */
   private
   Vector   rows = new Vector();


   Table(FlowHandler parent, MutableAttributeSet attrs)
   {
      super(parent);

      // Uses the document's current base source as this handler's source.
      setSource(document.baseSource.getSource());

      String  value;

      // The width is parsed as a float with fallback 0f and then truncated, so "50.7" gives 50; 0
      // means no width.
      if ((value = (String)attrs.getAttribute(HTML.Attribute.WIDTH)) != null)
         width = (int)StringUtil.parseFloat(value, 0f);

      // Only a positive integer turns the border on; a value that does not parse leaves the
      // default false.
      if ((value = (String)attrs.getAttribute(HTML.Attribute.BORDER)) != null)
         try { border = (Integer.parseInt(value) > 0); } catch (NumberFormatException ex) {}

      if ((value = (String)attrs.getAttribute(HTML.Attribute.CELLSPACING)) != null)
         try { cellSpacing = Integer.parseInt(value);
               if (cellSpacing < 0) cellSpacing=0;
             } catch (NumberFormatException ex) {}

      if ((value = (String)attrs.getAttribute(HTML.Attribute.CELLPADDING)) != null)
         try { cellPadding = Integer.parseInt(value);
               if (cellPadding < 0) cellPadding=0;
             } catch (NumberFormatException ex) {}

      bgColor = DocumentHandler.parseColor(
         (String)attrs.getAttribute(HTML.Attribute.BGCOLOR));
   }


   @Override
   protected
   final void closeBlock(boolean paragraph)
   {
      // Makes the table the current handler again, so the next TR reaches openTag.
      document.setCurrentHandler(this);
   }


   @Override
   protected
   final void openTag(HTML.Tag tag, MutableAttributeSet attrs)
   {
      // Only TR is handled; any other tag opened directly under the table is ignored.
      if (tag == HTML.Tag.TR)
      {
         TableRow row = new TableRow(this, attrs);
         rows.add(row);
         document.setCurrentHandler(row);
      }
   }


   @Override
   protected
   final void closeTag(HTML.Tag tag) throws GeneratorException
   {
      // Hands control back to the enclosing flow once the table element closes.
      if (tag == HTML.Tag.TABLE)
         ((FlowHandler)parent).endNested();
   }


   @Override
   protected
   final void openBlock(boolean paragraph) throws GeneratorException
   {
      TableRow   row;
      int        nRows = rows.size();

      // first pass: count columns; cells spanning several rows
      // widen the rows below them
      int        nCols = 0;

      for (int r = 0; r < nRows; r++)
      {
         row = (TableRow)rows.get(r);

         // Rows below a row-spanning cell were already widened when earlier rows ran, so their
         // counts are complete when read here.
         if (nCols < row.columnCount)
            nCols = row.columnCount;

         Vector   cells = row.cells;

         for (Enumeration en = cells.elements(); en.hasMoreElements(); )
         {
            TableCell   cell = (TableCell)en.nextElement();
            int         colspan = cell.colspan;
            int         rowspan = cell.rowspan;

            // Example: a cell in row 0 with rowspan 3 and colspan 2 adds 2 to the column count of
            // rows 1 and 2, stopping at the last row.
            for (int r2 = 1; r2 < rowspan && r + r2 < nRows; r2++)
            {
               TableRow otherRow = (TableRow)rows.get(r + r2);
                        otherRow.columnCount += colspan;
            }
         }
      }

      TableCell   cell;
      TableCell[][]   grid = new TableCell[nRows][nCols];
      float[]     columnWords = new float[nCols];

      float    totalWords = 0f;

      // second pass: place the cells in the grid and spread their
      // word counts over the columns they occupy
      for (int r = 0; r < nRows; r++)
      {
         row = (TableRow)rows.get(r);

         int   c = 0;

         for (Enumeration e = row.cells.elements(); e.hasMoreElements(); )
         {
            cell = (TableCell)e.nextElement();

            // skip slots taken by cells spanning down from rows above
            while (c < nCols && grid[r][c] != null)
               ++c;

            cell.gridColumn = c;
            cell.gridRow = r;

            int   colSpan = cell.colspan;
            int   rowSpan = cell.rowspan;

            int   nSlots;

            // A cell claims slots to the right until its colspan is used up, the grid edge is
            // reached or an occupied slot is met, and each claimed column is filled down for
            // rowspan rows.
            for (nSlots = 0; nSlots < colSpan && c + nSlots < nCols && grid[r][c + nSlots] == null; nSlots++)
               for (int r2 = 0; r2 < rowSpan && r + r2 < nRows; r2++)
                  grid[r + r2][c + nSlots] = cell;

            // A cell that gets no slot adds no words and holds no grid slot.
            if (nSlots > 0)
            {
               float    twc = cell.countWords();

               totalWords += twc;
               // For example, 12 words over 3 slots adds 4 to each column, while totalWords gets
               // the full 12.
               twc /= nSlots;
               for (int j=nSlots; --j >= 0; )
                  columnWords[c+j] += twc;

               c += nSlots;
            }
         }
      }

      // Tell all cells their width allocation percentage
      if (totalWords > 0f)
      {
         int   filledColumns = 0;

         // The columnWords values sum to totalWords, so when totalWords > 0 at least one column is positive
         // and filledColumns is not zero.
         for (int i = nCols; --i >= 0; )
            if (columnWords[i] > 0f)
               filledColumns++;

         int   ungain = 2;
         // For example, totalWords 30 over 3 filled columns gives padding 10 * 2/3 = 6.67, and a
         // 9-word column becomes 6.67 + 3 = 9.67. The new values still sum to totalWords.
         float padding = (totalWords / filledColumns) * (float)ungain / (ungain+1);

         // Distribute padding among non-empty columns
         for (int i = nCols; --i >= 0; )
            if (columnWords[i] > 0f)
               columnWords[i] = (padding + (columnWords[i] / (ungain+1)));

         // Convert length values to raw percentages
         for (int r = 0; r < nRows; r++)
         {
            row = (TableRow)rows.get(r);
            for (Enumeration e = row.cells.elements(); e.hasMoreElements(); )
            {
               cell = (TableCell)e.nextElement();
               int   c = cell.gridColumn;
               float len = 0f;

               // Add up lengths allocated for cell's column(s)
               for (int j = cell.colspan; --j >= 0; )
               {
                  if (c + j < nCols)
                     len += columnWords[c + j];
               }

               // Width is the share of totalWords held by the cell's columns. Example: columns of
               // 10 and 10 out of 30 give 66.67.
               if (len > 0f)
                  cell.width = (len / totalWords) * 100f;
            }
         }
      }

      TrackSize   columns[] = new TrackSize[nCols];

      for (int i = 0; i < nCols; i++)
      {
         TrackSize   column = new TrackSize();
         float    eq = columnWords[i];

         // columns without text get the minimal weight
         column.size = eq > 0f ? eq : 1f;

         columns[i] = column;
      }

      // shared filler for grid slots that no cell covers
      TableCell   filler = null;

      FlexLayout   segment = new FlexLayout(this, columns);
      FlexContainer   rowBox[] = new FlexContainer[nRows];

      for (int r = 0; r < nRows; r++)
      {
         FlexContainer   flow = new FlexContainer(segment, (ValueStore)rows.get(r), nCols);

         int   c = 0;

         // Runs of slots holding the same cell become one FlexCell spanning c - p columns; a run
         // of uncovered slots becomes one FlexCell of the shared filler.
         do
         {
            cell = grid[r][c];
            int   p = c;
            while (++c < nCols && grid[r][c] == cell)
               ;

            int      nSpan;
            boolean  cont;

            if (cell != null)
            {
               nSpan = cell.rowspan;
               // cont marks a slot covered by a cell that began in an earlier row.
               cont = (cell.gridRow != r);      // continues a cell from a row above
            }
            else
            {
               if (filler == null)
                  filler = new TableCell(this);

               cell = filler;
               nSpan = 1;
               cont = false;
            }

            flow.addChild(new FlexCell(cell, p, c - p, nSpan, cont));
         }
         while (c < nCols);

         rowBox[r] = flow;
      }
      segment.setSegments(rowBox);

      // The visitor calls run in order: attachTo, onStart and beginBlock first, then pushState and
      // popState around each row, and endBlock and onFinish at the end.
      LayoutVisitor   visitor = (LayoutVisitor)parent.element.createNode(4);
                      visitor.attachTo(segment);
                      visitor.onStart();

      visitor.beginBlock();

      FlexContainer   rowSegs[] = segment.getSegments();
      int             nRowSegs = rowSegs.length;

      FlexCell    cells[];
      FlexCell    ccell;
      TableCell   tcell;
      FlexContainer   flow;

      for (int rs = 0; rs < nRowSegs; rs++)
      {
         flow = rowSegs[rs];

         cells = flow.getChildren();
         int   n = flow.getChildCount();

         visitor.pushState(flow);

         for (int i = 0; i < n; i++)
         {
            // The TableCell becomes the visitor's source before its leaf is rendered.
            visitor.setSource((tcell = (TableCell)(ccell = cells[i]).getBox()));
            visitor.renderLeaf(ccell, 2);

            // render the cell contents into a node of their own
            if (ccell.getWeight() > 0)
            {
               ContainerNode  cellNode = (ContainerNode)visitor.createNode(2);
                              cellNode.setWidth(visitor.getContentWidth());
                              cellNode.setSource(document.baseSource.getSource());

               // The cell's content goes through a new FlowHandler into cellNode, which takes the
               // visitor's content width.
               int   render = tcell.render(new FlowHandler(document, cellNode, tcell.align));

               // Unless both low bits of the result are set, the visitor is told the leaf is
               // incomplete.
               if ((render & 3) != 3)
               {
                  visitor.onLeafIncomplete();
               }
            }

            visitor.finishRow();
         }

         visitor.popState();
      }

      visitor.endBlock();
      visitor.onFinish();

   }


   /**
    * width 0 means no width was given; cellSpacing defaults to 2 and cellPadding to 1.
    */
   private
   int      width = 0,
            cellSpacing = 2,
            cellPadding = 1;

   /**
    * Read by TableRow when each row is created.
    */
   boolean     border = false;
   private
   Color       bgColor = null;


   @Override
   public
   final Object  getPropertyValue(int property)
   {
      // The three groups under the 0x7ff00000 mask are answered only for bordered tables; without
      // a border they return null and hasEntry returns false.
      switch (property & 0x7ff00000)
      {
         // answered only for tables with a border
         case 103809024:
         case 120586240:
         case 139460608:
            if (!border)
               return null;

            switch (property & 0xff)
            {
               case 1:
                  // Low byte 1 gives 2 when cellSpacing is 1 and 1 otherwise; low byte 2 gives 1
                  // only when cellSpacing is 0.
                  return MathUtil.toValue(cellSpacing == 1 ? 2 : 1);
               case 2:
                  return MathUtil.toValue(cellSpacing == 0 ? 1 : 0);
               case 3:
                  return Color.gray;
               default:
                  return super.getPropertyValue(property);
            }

         default:
            switch (property)
            {
               case 100663298:
                  // 1 when a width was given, 0 when not.
                  return MathUtil.toValue(width > 0 ? 1 : 0);

               case 100663299:
                  return MathUtil.toValue(width);

               case 100663300:
                  return parent.getPropertyValue(67108867);

               case 100663301:
                  return Boolean.TRUE;

               case 101720066:
               case 101720067:
                  // Example: cellSpacing 2 gives 0.75 points, but a bordered table with spacing 1
                  // returns null.
                  if (border && cellSpacing == 1)
                     return null;
                  return ElementHandler.pointValue(cellSpacing * 0.375f);

               case 101724162:
               case 101724163:
                  // Example: the default padding 1 gives 0.75 points.
                  return ElementHandler.pointValue(cellPadding * 0.75f);

               case 138412033:
                  return bgColor;

               default:
                  return super.getPropertyValue(property);
            }
      }
   }


   @Override
   public
   final boolean  hasEntry(int property)
   {
      switch (property & 0x7ff00000)
      {
         case 103809024:
         case 120586240:
         case 139460608:
            return border;

         default:
            switch (property)
            {
               case 100663298:
               case 100663301:
                  return true;
               case 100663299:
                  if (width > 0)
                     return true;
                  else return false;
               case 100663300:
                  // Reports the entry only when the parent has property 67108867, which
                  // getPropertyValue returns for this case.
                  return parent.hasEntry(67108867);
               case 101720066:
               case 101720067:
               case 101724162:
               case 101724163:
               case 138412033:
                  return true;
               default:
                  return super.hasEntry(property);
            }
      }
   }

}
