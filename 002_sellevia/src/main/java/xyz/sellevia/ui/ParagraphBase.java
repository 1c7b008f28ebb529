/*
 * Base view for paragraph-like controls showing one styled text label inside a padded panel laid
 * out by FormLayout. createContentComponent builds the label and panel, afterInit fills in the
 * text, and applyChange restyles the label before the superclass applies its change. The label
 * border combines a segmented border, refreshed from the element body in updateBorderInsets, with
 * one pixel of horizontal padding.
 */
package xyz.sellevia.ui;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

import xyz.sellevia.element.ElementBase;
import xyz.sellevia.element.TemplateElement;
import xyz.sellevia.renderer.SegmentedBorder;
import xyz.sellevia.renderer.StyledTextLabel;
import xyz.sellevia.util.FormLayout;

abstract class ParagraphBase extends ControlView
{
	@Override
	protected void initView(ParagraphPane row, ElementBase element)
	{
		super.initView(row, element);
	}

	@Override
	protected JComponent createContentComponent()
	{
		txtLabel = new StyledTextLabel();
		txtLabel.setBorder(textBorder);
		// The view listens to its own label, so mouse events on the text reach this view's
		// handlers.
		txtLabel.addMouseListener(this);
		txtLabel.addMouseMotionListener(this);

		textLayout = new FormLayout();

	  JPanel c =  new JPanel(textLayout);

		c.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		c.setOpaque(false);
		c.add(txtLabel);
		return c;
	}

	protected String getLabelText()
	{
		return TemplateElement.TYPE_NAMES[element.getType()];
	}

	@Override
	protected void afterInit()
	{
  	String s =  getLabelText();

		// Null or empty text is replaced by one space so the label is never given empty text.
		if (s == null || s.length() == 0)
			s = " ";

		txtLabel.setText(s);
	}

	protected void applyLabelStyle()
	{
		txtLabel.applyStyle(element.getBody());

		// The configured width and height are used as indexes into the alignment tables, so they
		// must stay within those arrays.
		textLayout.setHorizontalAlign(FormLayout.X_ALIGNMENTS[getConfiguredWidth()]);
		textLayout.setVerticalAlign(FormLayout.Y_ALIGNMENTS[getConfiguredHeight()]);
	}

	@Override
	final void applyChange(boolean flag)
	{
		applyLabelStyle();
		super.applyChange(flag);
	}
// ========================================================================================
// private data members
// ========================================================================================

	private StyledTextLabel txtLabel;

	private SegmentedBorder textBorderHolder = new SegmentedBorder();
	protected Border textBorder = BorderFactory.createCompoundBorder(textBorderHolder, BorderFactory.createEmptyBorder(0, 1, 0, 1));

	private FormLayout textLayout;

	@Override
	protected final void updateBorderInsets()
	{
		textBorderHolder.readUniform(element.getBody(), 37748736);

		// For subtype 8 the inherited border state is cleared instead of recomputed; the text
		// border is refreshed in either case.
		if (element.getSubtypeId() == 8)
			borderState.clear();
		else
			super.updateBorderInsets();
	}
}
