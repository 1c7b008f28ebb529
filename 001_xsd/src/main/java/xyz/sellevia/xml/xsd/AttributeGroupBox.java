/*
 * Builds the diagram box for an attribute group and reflows it when a wider slot is offered. The
 * constructor picks a frame polygon or a plain rectangle from the group's framed flag and fills a
 * header from the group name and sub-label. It then stacks the member nodes under the header and
 * sizes the outline, the image overlay and baseWidth/baseHeight from the root's layout bounds.
 * resizeText later redoes the header truncation, the member stacking and the outline for a larger
 * width, reusing the paddings and the shape the constructor chose.
 */
package xyz.sellevia.xml.xsd;

import javafx.geometry.Bounds;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeType;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import xyz.sellevia.api.generator.ImageAreaRect;

final class AttributeGroupBox extends DiagramNode
{
	AttributeGroupBox(AttributeGroupDiagram grp)
	{
		super(grp);
		
		this.group = grp;
		
		// Framed groups get a polygon and wider gaps; shape must stay a Polygon when framed and a
		// Rectangle otherwise, because the layout below and resizeText both cast it on that basis.
		if (grp.framed)
		{
			shape = new Polygon();
			shape.setStroke(DiagramStyles.FRAME_STROKE);

			leftPadding = 5;
			rightPadding = 7;
			topPadding = 4;
			indent = 13;
			labelGap = 11;
			sectionGap = 8;
			bottomPadding = 10;
		}
		else
		{
			shape = new Rectangle();
			shape.setStroke(AttributeGroupDiagram.borderColor);

			leftPadding = 4;
			rightPadding = 6;
			topPadding = 3;
			indent = 7;
			labelGap = 7;
			sectionGap = 8;
			bottomPadding = 10;
		}
		
		shape.setFill(Color.WHITE);
		shape.setStrokeWidth(1d);
		// The stroke is drawn inside the shape's bounds, so the outline sizes computed below are
		// the outer sizes of the box.
		shape.setStrokeType(StrokeType.INSIDE);
		shape.setSmooth(false);
		
		Text t1, t2;

		header = new TruncatedText(4.4);
		
		t1 = new Text("grp");
		t1.setFont(Font.font("Tahoma", 11d));
		t1.setFill(DiagramStyles.LABEL_FILL);
		t1.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		header.addText(t1);
		
		t1 = new Text(grp.name);
		t1.setFont(Font.font("Tahoma", FontWeight.BOLD, 11d));
		t1.setFill(DiagramStyles.BOLD_LABEL_FILL);
		t1.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
		header.setLabel(t1);
		
		if (grp.subLabel != null)
		{
			t2 = new Text(grp.subLabel);
			t2.setFont(Font.font("Tahoma", 10d));
			t2.setFill(DiagramStyles.LABEL_FILL);
			t2.setFontSmoothingType(DiagramStyles.FONT_SMOOTHING);
			header.addText(t2);
		}
		
		// The extra pixel on each offset keeps the header clear of the 1-pixel inside stroke.
		header.relocate(leftPadding + 1, topPadding + 1);

		root.getChildren().addAll(shape, header);

		// First pass: each member's natural width sets a minimum content width before anything is
		// truncated.
		int maxChildWidth = 0;
		
		for (DiagramItem i: grp.items)
		{
			DiagramNode n = i.create();
			addChild(n);

			maxChildWidth = Math.max(maxChildWidth, n.baseWidth);
		}
		
		Bounds bs;
		int width, height, 
			minWidth, minLabelWidth;
		
		if (grp.framed)
		{
			// Members sit indent + labelGap + 2 = 26 pixels in from the frame's edge. The content
			// width is the container width minus 26, or the widest member if that is wider. The
			// header limit is that width plus 24, or minHeaderWidth - 2 if larger. E.g.
			// containerWidth 200 with narrow members gives 174, then 198, so truncation at 198 - 5
			// - 7 = 186.
			minWidth = Math.max(maxChildWidth,	settings.containerWidth - (indent + labelGap + 2));
			minLabelWidth = Math.max(settings.minHeaderWidth - 2, minWidth + indent + labelGap);

			header.truncateTo(minLabelWidth - leftPadding - rightPadding);
			
			bs = header.getBoundsInLocal();
			height = (int)(bs.getHeight() + .5);
			// The tab is at least three times the header height wide; a 60x14 header gives max(60,
			// 42) + 5 + 7 + 2 = 74.
			width = Math.max((int)(bs.getWidth() + .5), height * 3) + leftPadding + rightPadding + 2;

			// y0 is where the header tab ends: 14 + 2*4 + 1 = 23 for that header.
			int y0 = height + (topPadding << 1) + 1;

			if (!grp.items.isEmpty())
			{
				// Members are never narrower than the tab's content span, so a 74-pixel tab gives
				// them at least 74 - 26 = 48.
				minWidth = Math.max(minWidth, width - indent - labelGap - 2);
				
				int xOff, yOff, nodeMaxWidth, nodeHeight;

				Polygon p = (Polygon)shape;
				
				xOff = indent;
				yOff = y0 + sectionGap;
				nodeMaxWidth = nodeHeight = 0;
				
				// Second pass: each member gets the shared width and is stacked below the header
				// with 7 pixels between members. E.g. heights 20 and 30, starting at 23 + 8 = 31,
				// land at 31 and 58, leaving nodeHeight 57.
				for (DiagramItem i: grp.items)
				{
					DiagramNode n = i.create();
					n.resizeText(minWidth);
					
					if (nodeHeight > 0)
						nodeHeight += 7;
					
					n.moveTo(xOff, yOff + nodeHeight);
					
					nodeMaxWidth = Math.max(nodeMaxWidth, n.baseWidth);
					nodeHeight += n.baseHeight;
				}

				// minWidth now holds the member section's outer width. It is at least the tab
				// width, so the outline steps out to the right at y0, or runs straight down when
				// the two are equal.
				minWidth = Math.max(width,
					nodeMaxWidth + indent + labelGap + 2);

				// Bottom edge of the frame: 23 + 57 + 8 + 10 + 1 = 99 in the example.
				int y1 = y0 + nodeHeight + sectionGap + bottomPadding + 1;

				// header tab on top, member section below it
				p.getPoints().addAll(
					0d, 			0d,

					(double)width,	0d,
					(double)width,	(double)y0,

					(double)minWidth,	(double)y0,
					(double)minWidth,	(double)y1,

					0d,				(double)y1);
			}
			else
			{
				// With no members the frame is a plain rectangle around the header, no narrower
				// than minBoxWidth. y0 is extended to the bottom so the overlay covers the whole
				// box.
				width = Math.max(width, settings.minBoxWidth);
				y0 = y0 + bottomPadding + 1;

				Polygon p = (Polygon)shape;

				p.getPoints().addAll(
					0d, 			0d,
					(double)width, 	0d,
					(double)width,	(double)y0,
					0d,				(double)y0);
			}

			// When there are members, the overlay covers only the header tab (width by y0), not
			// the member section.
			setOverlay(new ImageAreaRect(width, y0));
			
			// The base size comes from the root's bounds rather than from the outline alone;
			// (int)(v + .5) rounds to the nearest pixel.
			bs = root.getLayoutBounds();
			baseWidth = (int)(bs.getWidth() + .5);
			baseHeight = (int)(bs.getHeight() + .5);
			
			if (grp.isLabelVisible())
			{
				// The label wraps at least as wide as the box and as textWidth + 4, and under
				// adaptiveWidth at least as wide as the container; it starts 4 pixels in and its
				// width is reduced by 4.
				minWidth = Math.max(baseWidth, settings.textWidth + 4);
				if (settings.adaptiveWidth) minWidth = Math.max(minWidth, settings.containerWidth);

				layoutText(4, minWidth - 4);
			}
		}
		else
		{
			// The rectangle reserves no container-based width. Only the widest member plus indent
			// + labelGap (7 + 7), or minHeaderWidth - 2, bounds the header.
			minLabelWidth = Math.max(settings.minHeaderWidth - 2, maxChildWidth + indent + labelGap);

			header.truncateTo(minLabelWidth - leftPadding - rightPadding);
			
			bs = header.getBoundsInLocal();
			// Unlike the frame, the rectangle has no three-times-height rule, but it never drops
			// below minBoxWidth. height is the header band, e.g. 14 + 2*3 + 1 = 21.
			width = Math.max((int)(bs.getWidth() + .5) + leftPadding + rightPadding + 2, settings.minBoxWidth);
			height = (int)(bs.getHeight() + .5) + (topPadding << 1) + 1;

			int boxWidth, boxHeight;

			Rectangle r = (Rectangle)shape;
			
			if (!grp.items.isEmpty())
			{
				// Members get the box's content span, width - 16, or the widest member if that is
				// wider.
				minWidth = Math.max(maxChildWidth, width - indent - labelGap - 2);
				
				int xOff, yOff, nodeMaxWidth, nodeHeight;
				
				xOff = indent;
				yOff = height + sectionGap;
				nodeMaxWidth = nodeHeight = 0;
				
				for (DiagramItem i: grp.items)
				{
					DiagramNode n = i.create();
					n.resizeText(minWidth);
					
					if (nodeHeight > 0)
						nodeHeight += 7;
					
					n.moveTo(xOff, yOff + nodeHeight);
					
					nodeMaxWidth = Math.max(nodeMaxWidth, n.baseWidth);
					nodeHeight += n.baseHeight;
				}

				boxWidth = Math.max(width,
					nodeMaxWidth + indent + labelGap + 2);
				boxHeight = height + nodeHeight + sectionGap + bottomPadding + 1;
			}
			else
			{
				boxWidth = width;
				// height grows as well, so without members the overlay below spans the whole
				// rectangle.
				boxHeight = height += bottomPadding + 1;
			}

			r.setWidth(boxWidth); r.setHeight(boxHeight);

			// the image area covers the header part of the box
			setOverlay(new ImageAreaRect(width, height));
			
			bs = root.getLayoutBounds();
			baseWidth = (int)(bs.getWidth() + .5);
			baseHeight = (int)(bs.getHeight() + .5);
			
			if (grp.isLabelVisible())
			{
				// Unlike the framed case, adaptiveWidth does not widen the label here.
				layoutText(4, Math.max(baseWidth, settings.textWidth + 4) - 4);
			}
		}
	}
	
	@Override
	final void resizeText(int width)
	{
		// Only adaptive layouts with members reflow. The width is clamped to at most
		// containerWidth and at least baseWidth, and nothing changes unless the result is wider
		// than the box, so the box only grows. E.g. baseWidth 150, containerWidth 300 and a
		// request of 400 rebuild the box at 300.
		if (settings.adaptiveWidth && !group.items.isEmpty())
		{
			width = Math.max(baseWidth, Math.min(width, settings.containerWidth));
			if (width > baseWidth)
			{
				int minWidth, height, nodeWidth, minLabelWidth, maxChildWidth, childWidth, yGap, nodeHeight, boxHeight;
				Bounds bs;
				
				// The header may now use the full new width minus both paddings and the 2 border
				// pixels: 300 - 5 - 7 - 2 = 286 for a framed box.
				minLabelWidth = width - leftPadding - rightPadding - 2;
				
				header.truncateTo(minLabelWidth);
				
				bs = header.getBoundsInLocal();
				// Unlike in the constructor, the tab width here has neither the three-times-height
				// minimum nor the minBoxWidth floor.
				minWidth = (int)(bs.getWidth() + .5) + leftPadding + rightPadding + 2;
				height = (int)(bs.getHeight() + .5) + (topPadding << 1) + 1;
				
				maxChildWidth = 0;
				// Members get the new width minus their left reserve, e.g. 300 - 26 = 274 when
				// framed.
				childWidth = width - indent - labelGap - 2;
				yGap = height + sectionGap; 
				
				nodeHeight = 0;
				
				for (DiagramItem i: group.items)
				{
					DiagramNode n = i.create();
					n.resizeText(childWidth);

					if (nodeHeight > 0)
						nodeHeight += 7;

					n.moveTo(indent, yGap + nodeHeight);

					maxChildWidth = Math.max(maxChildWidth, n.baseWidth);
					nodeHeight += n.baseHeight;
				}

				nodeWidth = Math.max(minWidth,
						maxChildWidth + indent + labelGap + 2);
				
				boxHeight = height + nodeHeight + sectionGap + bottomPadding + 1;
				
				if (group.framed)
				{
					Polygon p = (Polygon)shape;
					
					// The constructor already filled the points, so they are cleared first; adding
					// without clearing would append to the old outline.
					p.getPoints().clear();
					
					p.getPoints().addAll(
						0d, 			0d,
	
						(double)minWidth,	0d,
						(double)minWidth,	(double)height,
	
						(double)nodeWidth,	(double)height,
						(double)nodeWidth,	(double)boxHeight,
	
						0d,				(double)boxHeight);
				}
				else
				{
					Rectangle r = (Rectangle)shape;
					r.setWidth(nodeWidth);
					r.setHeight(boxHeight);
				}
				
				// Label text is rewrapped at least as wide as the box and placed 5 pixels below
				// it, and textArea is moved and resized to match.
				if (text != null)
				{
					minLabelWidth = Math.max(nodeWidth, Math.min(width, Math.max(settings.containerWidth, settings.textWidth + 4))) - 4;
					text.setWrappingWidth(minLabelWidth);
					
					text.relocate(4, boxHeight + 5);
					
					bs = text.getLayoutBounds();
					
					textArea.setOrigin(4, boxHeight + 5);
					textArea.setWidth((int)(bs.getWidth() + .5));
					textArea.setHeight((int)(bs.getHeight() + .5));
				}
				
				// The base size is recomputed last so that it reflects the rebuilt outline and the
				// moved text.
				bs = root.getLayoutBounds();
				baseWidth = (int)(bs.getWidth() + .5);
				baseHeight = (int)(bs.getHeight() + .5);
			}
		}
	}

	private Shape shape;
	private TruncatedText header;
	
	/**
	 * Set once per mode in the constructor and reused by resizeText, so a reflow keeps the same
	 * spacing.
	 */
	private int leftPadding, rightPadding, topPadding,
				indent, labelGap, sectionGap, bottomPadding;
	
	private AttributeGroupDiagram group;
}
