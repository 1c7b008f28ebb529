package xyz.sellevia.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import xyz.sellevia.renderer.ComponentUtil;
import xyz.sellevia.util.InsetsBorder;

/**
 * Draws a gray line on each side of a view that has no border style of its
 * own.
 */
final class ViewBorder extends InsetsBorder {

	/** 1 if the side is drawn, otherwise 0. */
	private int leftSide, rightSide, topSide, bottomSide;
	private ControlView owner;


	public ViewBorder(ControlView owner) {
		this.owner = owner;
	}

	@Override
	public final Insets getBorderInsets(Component c) {
		// A side is drawn only where the styled border has style 0; each such side gets a 1 px
		// inset. E.g. only the left unstyled gives Insets(0,1,0,0).
		leftSide = owner.borderState.getStyle(0) == 0
			? 1 : 0;
		rightSide = owner.borderState.getStyle(1) == 0
			? 1 : 0;
		topSide = owner.borderState.getStyle(2) == 0
			? 1 : 0;
		bottomSide = owner.borderState.getStyle(3) == 0
			? 1 : 0;

		return new Insets(topSide, leftSide
			, bottomSide, rightSide);
	}

	/**
	 * Only renders the sides computed by the last call to getBorderInsets.
	 */
	@Override
	public final void paintBorder(Component c, Graphics g
		, int x, int y, int width, int height) {

		g.setColor(Color.gray);

		// The side fields are set by getBorderInsets, so the insets must have been computed for
		// the current styles before painting.
		if (topSide > 0) {
			ComponentUtil.paintDashedHorizontal(g
				, x, y, width, 1);
		}
		if (bottomSide > 0) {
			ComponentUtil.paintDashedHorizontal(g
				, x, y + height - 1, width, 1);
		}
		if (leftSide > 0) {
			ComponentUtil.paintDashedVertical(g
				, x, y, height, 1);
		}
		if (rightSide > 0) {
			ComponentUtil.paintDashedVertical(g
				, x + width - 1, y, height, 1);
		}
	}
}
