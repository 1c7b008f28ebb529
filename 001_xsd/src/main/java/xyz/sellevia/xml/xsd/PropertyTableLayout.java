/*
 * Lays out a bordered two-column table of property rows as JavaFX nodes, with titles on the left
 * and values on the right; a double row splits its value cell into two nested cells. The
 * constructor does all the work in order: it measures every text, fits the column widths between
 * minWidth and maxWidth, shrinks texts with fitText when the table is clipped, then places the
 * texts and draws the grid. positionChildren later walks the same rows using the widths kept in
 * the fields and reports a clickable rectangle for each linked cell, so its geometry must match
 * the drawing.
 */
package xyz.sellevia.xml.xsd;

import java.util.Collection;
import java.util.Iterator;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.text.Font;
import javafx.scene.text.FontPosture;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

import xyz.sellevia.api.dsm.DSM;
import xyz.sellevia.api.dsm.DSMElement;
import xyz.sellevia.api.generator.GeneratorException;
import xyz.sellevia.api.generator.ImageAreaRect;
import xyz.sellevia.api.generator.ImageMapHandler;

final class PropertyTableLayout extends DiagramShapes
	{
	private static final Color lineColor	= Color.GRAY;
	
	/**
	 * Kept for positionChildren, which must visit the rows in the same order as the constructor.
	 */
	private Collection	rows;
	/**
	 * Column widths include 6 pixels of padding, because every text sits 3 pixels in from its cell
	 * edge; the 1-pixel divider between the columns is not included.
	 */
	private int			leftColumnWidth		= 0, rightColumnWidth	= 0;
	private int[]		nestedColumnWidths	= new int[2];
	/**
	 * One height for all rows: the height of the tallest text in any cell.
	 */
	private int			rowHeight			= 0;
	
	PropertyTableLayout(XSDDiagramSettings settings, Collection rows, int minWidth, int maxWidth)
		{
		super(settings);

		this.rows = rows;
		final Text[][] texts = new Text[rows.size()][];
		boolean hasNested = false;
		int idx = 0;
		for (final Iterator it = rows.iterator(); it.hasNext(); idx++)
			{
			final XSDPropertyRow row = (XSDPropertyRow)it.next();
			final Text textA = new Text(row.getTitle());
			textA.setFont(Font.font("Tahoma", FontPosture.REGULAR, 11));
			textA.setFill(DiagramStyles.LABEL_FILL);
			textA.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
			textA.setBoundsType(TextBoundsType.LOGICAL);
			textA.setTextOrigin(VPos.TOP);
			Bounds bounds = textA.getBoundsInLocal();
			// Rounds the width and adds the padding, so a title 41.6 pixels wide gives 42 + 6 =
			// 48.
			leftColumnWidth = Math.max(leftColumnWidth, (int)(bounds.getWidth() + 0.5) + 6);
			rowHeight = Math.max(rowHeight, (int)(bounds.getHeight() + 0.5));
			Text[] rowTexts;
			if (row.isDouble())	/* nested property values */
				{
				hasNested = true;
				rowTexts = new Text[] { textA, null, null };
				// Runs with i = 1, then 0. Nested value i goes to slot i + 1; a value with no text
				// leaves its slot null and adds no width.
				for (int i = 2; --i >= 0; )
					{
					final XSDProperty value = row.getContent(i);
					if (value.getText() != null)
						{
						final Text text = createCellText(value);
						rowTexts[i + 1] = text;
						bounds = text.getBoundsInLocal();
						nestedColumnWidths[i] = Math.max(nestedColumnWidths[i], (int)(bounds.getWidth() + 0.5) + 6);
						rowHeight = Math.max(rowHeight, (int)(bounds.getHeight() + 0.5));
						}
					}
				}
			else
				{
				final XSDProperty value = row.getContent();
				final Text textC = createCellText(value);
				bounds = textC.getBoundsInLocal();
				rightColumnWidth = Math.max(rightColumnWidth, (int)(bounds.getWidth() + 0.5) + 6);
				rowHeight = Math.max(rowHeight, (int)(bounds.getHeight() + 0.5));
				rowTexts = new Text[] { textA, textC };
				}
			texts[idx] = rowTexts;
			}
		/* compute vertical divider offset and overall width */
		boolean clip = false;
		// A maxWidth below minWidth is raised to it, so the allowed range is never empty.
		if (maxWidth < minWidth) maxWidth = minWidth;
		if (hasNested)
			{
			if (settings.equalNestedWidths)
				{
				// Both nested cells get the width of the wider one, plus one pixel for the divider
				// between them.
				rightColumnWidth = Math.max(rightColumnWidth, (Math.max(nestedColumnWidths[0], nestedColumnWidths[1]) << 1) + 1);
				// The total counts the divider between the title column and the value column.
				final int test = (leftColumnWidth + rightColumnWidth + 1);
				if (test > maxWidth)
					{
					clip = true;
					rightColumnWidth = Math.max(maxWidth - leftColumnWidth - 1, 1);
					}
				else if (test < minWidth)
					rightColumnWidth = minWidth - leftColumnWidth - 1;
				// Splits the space without the divider and gives any odd pixel to the right cell,
				// so 52 gives 25 and 26.
				nestedColumnWidths[0] = (rightColumnWidth - 1) / 2;
				nestedColumnWidths[1] = (rightColumnWidth - 1) - nestedColumnWidths[0];
				}
			else
				{
				// A nested column with no text anywhere takes rowHeight as its minimum, so it is
				// never zero wide.
				final int minA = nestedColumnWidths[0] > 0 ? nestedColumnWidths[0] : rowHeight;
				final int minC = nestedColumnWidths[1] > 0 ? nestedColumnWidths[1] : rowHeight;
				final int minNestedWidth = minA + minC;
				rightColumnWidth = Math.max(rightColumnWidth, minNestedWidth + 1);
				final int test = leftColumnWidth + rightColumnWidth + 1;
				if (test > maxWidth)
					{
					clip = true;
					rightColumnWidth = Math.max(maxWidth - leftColumnWidth - 1, 1);
					}
				else if (test < minWidth)
					rightColumnWidth = minWidth - leftColumnWidth - 1;
				final int half = (rightColumnWidth - 1) / 2;
				// This is only true after clipping, when the two cells cannot both get their
				// minimum. A cell whose minimum fits in half keeps it; otherwise the space is
				// shared in proportion. Example: 100 pixels (half 50) with minA 30 and minC 90
				// gives 30 and 70; minA 60 and minC 70 gives 100 * 60 / 130 = 46 and 54.
				if (minNestedWidth > (rightColumnWidth - 1))
					{
					if (minA <= half)
						{
						nestedColumnWidths[0] = minA;
						nestedColumnWidths[1] = (rightColumnWidth - 1) - minA;
						}
					else if (minC <= half)
						{
						nestedColumnWidths[1] = minC;
						nestedColumnWidths[0] = (rightColumnWidth - 1) - minC;
						}
					else
						{
						nestedColumnWidths[0] = (rightColumnWidth - 1) * minA / minNestedWidth;
						nestedColumnWidths[1] = (rightColumnWidth - 1) - nestedColumnWidths[0];
						}
					}
				else if (nestedColumnWidths[0] == 0)
					{
					if (nestedColumnWidths[1] <= half)
						{
						nestedColumnWidths[0] = half;
						nestedColumnWidths[1] = (rightColumnWidth - 1) - half;
						}
					else
						nestedColumnWidths[0] = (rightColumnWidth - 1) - nestedColumnWidths[1];
					}
				else if (nestedColumnWidths[1] == 0)
					{
					if (nestedColumnWidths[0] <= half)
						{
						nestedColumnWidths[0] = half;
						nestedColumnWidths[1] = (rightColumnWidth - 1) - half;
						}
					else
						nestedColumnWidths[1] = (rightColumnWidth - 1) - nestedColumnWidths[0];
					}
				else
					{
					nestedColumnWidths[0] = (rightColumnWidth - 1) * minA / minNestedWidth;
					nestedColumnWidths[1] = (rightColumnWidth - 1) - nestedColumnWidths[0];
					}
				}
			}
		else /* !hasNested */
			{
			final int test = (leftColumnWidth + rightColumnWidth + 1); 
			if (test > maxWidth)
				{
				clip = true;
				// Without nested rows, the value column may shrink to zero.
				rightColumnWidth = Math.max(maxWidth - leftColumnWidth - 1, 0);
				}
			else if (test < minWidth)
				rightColumnWidth = minWidth - leftColumnWidth - 1;
			}
		/* ensure that all text is fit inside the table cells */
		if (clip)
			{
			if (hasNested)
				{
				for (int i = 0, iM = texts.length; i < iM; i++)
					{
					final Text[] rowTexts = texts[i];
					if (rowTexts.length > 2)
						for (int j = 2; --j >= 0; )
							{
							final Text text = rowTexts[j + 1];
							if (text != null)
								{
								final int minW = fitText(text, nestedColumnWidths[j] - 6) + 6;
								nestedColumnWidths[j] = (nestedColumnWidths[j] < minW ? minW : nestedColumnWidths[j]);
								}
							}
					}
				// Recombines the fitted nested widths into the right column, using the same
				// divider rules as above.
				if (settings.equalNestedWidths)
					{
					rightColumnWidth = Math.max(rightColumnWidth, (Math.max(nestedColumnWidths[0], nestedColumnWidths[1]) << 1) + 1);
					nestedColumnWidths[0] = (rightColumnWidth - 1) / 2;
					nestedColumnWidths[1] = (rightColumnWidth - 1) - nestedColumnWidths[0];
					}
				else
					{
					rightColumnWidth = Math.max(rightColumnWidth, nestedColumnWidths[0] + nestedColumnWidths[1] + 1);
					nestedColumnWidths[1] = rightColumnWidth - nestedColumnWidths[0] - 1;
					}
				for (int i = 0, iM = texts.length; i < iM; i++)
					{
					final Text[] rowTexts = texts[i];
					if (rowTexts.length == 2)
						fitText(rowTexts[1], rightColumnWidth - 6);
					}
				}
			else
				for (int i = 0, iM = texts.length; i < iM; i++)
					{
					final Text[] rowTexts = texts[i];
					final int minW = fitText(rowTexts[1], rightColumnWidth - 6) + 6;
					rightColumnWidth = (rightColumnWidth < minW ? minW : rightColumnWidth);
					}
			// The room left for titles once the value column and its divider are fixed; titles are
			// fitted only when they exceed it.
			final int ww = maxWidth - rightColumnWidth - 1;  
			if (leftColumnWidth > ww)
				{
				leftColumnWidth = ww;
				for (int i = 0, iM = texts.length; i < iM; i++)
					{
					final Text[] rowTexts = texts[i];
					final int minW = fitText(rowTexts[0], leftColumnWidth - 6) + 6;
					leftColumnWidth = (leftColumnWidth < minW ? minW : leftColumnWidth);
					}
				}
			}
		/* place texts on the canvas and draw the borders */
		Shape cells = null;
		baseWidth = leftColumnWidth + rightColumnWidth + 1;
		baseHeight = 0;
		for (int i = 0, iM = texts.length; i < iM; i++)
			{
			final Text[] rowTexts = texts[i];
			// Each row starts with a 1-pixel horizontal line at its top; baseHeight then advances
			// past the line, so the texts begin below it.
			Shape line = new Line(0, baseHeight + 1, baseWidth, baseHeight + 1);
			line.setStrokeWidth(1);
			line.setStrokeLineCap(StrokeLineCap.BUTT);
			cells = (cells != null ? Shape.union(cells, line) : line);
			baseHeight++;
			Text text;
			if ((text = rowTexts[0]) != null)
				{
				text.relocate(3, baseHeight);
				root.getChildren().add(text);
				}
			// Value text starts after the title column and its divider, plus the 3-pixel padding.
			int x = leftColumnWidth + 1;
			if ((text = rowTexts[1]) != null)
				{
				text.relocate(x + 3, baseHeight);
				root.getChildren().add(text);
				}
			if (rowTexts.length > 2)
				{
				x += nestedColumnWidths[0];
				// The nested divider sits after the left nested cell, and the second nested text
				// starts one pixel further right than the first to clear it.
				line = new Line(x + 1, baseHeight, x + 1, baseHeight + rowHeight);
				line.setStrokeWidth(1);
				line.setStrokeLineCap(StrokeLineCap.BUTT);
				cells = Shape.union(cells, line);
				if ((text = rowTexts[2]) != null)
					{
					text.relocate(x + 3 + 1, baseHeight);
					root.getChildren().add(text);
					}
				}
			baseHeight += rowHeight;
			}
		Shape line = new Line(leftColumnWidth + 1, 0, leftColumnWidth + 1, baseHeight);
		line.setStrokeWidth(1);
		line.setStrokeLineCap(StrokeLineCap.BUTT);
		// All lines are merged into one shape, which is filled rather than stroked, with smoothing
		// turned off.
		cells = Shape.union(cells, line);
		cells.setFill(lineColor);
		cells.setSmooth(false);
		root.getChildren().add(cells);
		}

	/**
	 * Value cells use the bold label fill. A text for a component shown in italics is italicised
	 * and shifted 4 pixels right, but only when the value carries no data.
	 */
	private static Text createCellText(XSDProperty value)
		{
		final Text text = new Text(value.getText());
		text.setFont(Font.font("Tahoma", FontPosture.REGULAR, 11));
		text.setFill(DiagramStyles.BOLD_LABEL_FILL);
		text.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		text.setBoundsType(TextBoundsType.LOGICAL);
		text.setTextOrigin(VPos.TOP);
		final XSDComponent comp = value.getComponent();
		if (comp != null && comp.isDisplayedItalic() && value.getData() == null)
			{
			applyItalic(text);
			text.setTranslateX(4);
			}
		return text;
		}

	@Override
	final void positionChildren(int offsetX, int offsetY, DSM dsm, ImageMapHandler agent) throws GeneratorException
		{
		int y = 0;
		for (final Iterator it = rows.iterator(); it.hasNext(); )
			{
			final XSDPropertyRow row = (XSDPropertyRow)it.next();
			// Skips the row's top line, matching the constructor's baseHeight++.
			y += 1;
			int x = leftColumnWidth + 1;
			if (row.isDouble())	/* nested property values */
				{
				for (int i = 0; i < 2; i++)
					{
					final XSDProperty value = row.getContent(i);
					final XSDComponent comp = value.getComponent();
					final Object[] content = value.getData();
					// Only cells linked to a component or carrying data become areas. A reference
					// is resolved to the component it refers to before its element is selected,
					// and a cell with data only passes a null element.
					if (comp != null || content != null)
						{
						DSMElement elem = null;
						if (comp != null)
							{
							final XSDComponent real = (comp.isReference() ? comp.getReferenced() : comp);
							elem = dsm.select(real.elementId, null);
							}
						agent.handle(new ImageAreaRect(offsetX + x, offsetY + y, nestedColumnWidths[i], rowHeight), elem, content);	
						}
					// Advances past the cell and its divider, in step with the drawn layout.
					x += 1 + nestedColumnWidths[i];
					}
				}
			else
				{
				final XSDProperty value = row.getContent();
				final XSDComponent comp = value.getComponent();
				final Object[] content = value.getData();
				if (comp != null || content != null)
					{
					DSMElement elem = null;
					if (comp != null)
						{
						final XSDComponent real = (comp.isReference() ? comp.getReferenced() : comp);
						elem = dsm.select(real.elementId, null);
						}
					agent.handle(new ImageAreaRect(offsetX + x, offsetY + y, rightColumnWidth, rowHeight), elem, content);	
					}
				}
			y += rowHeight;
			}
		}
	}
