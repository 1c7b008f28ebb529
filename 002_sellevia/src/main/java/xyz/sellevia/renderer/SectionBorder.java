package xyz.sellevia.renderer;

import java.awt.SystemColor;

import javax.swing.border.LineBorder;

/**
 * Thin line that frames a section pane of the designer.
 */
public final class SectionBorder extends LineBorder
{
	public SectionBorder()
	{
		super(SystemColor.controlShadow);
	}
}
