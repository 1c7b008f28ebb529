/*
 * A LocationStep built with no schema that does nothing: clone and format return null, bind is
 * ignored, and it prints as three question marks.
 */
package xyz.sellevia.renderer;

import xyz.sellevia.dsm.DsmSchema;
import xyz.sellevia.dsm.Element2;
import xyz.sellevia.lpath.LocationStep;

/**
 * Placeholder "missing" node.
 */
public final class PlaceholderNode extends LocationStep
{
	public PlaceholderNode()
	{
		super((DsmSchema) null);
	}

	public final Object clone()
	{
		return null;
	}

	public final String format(Element2 elem, int options)
	{
		return null;
	}

	public final void bind(Element2 location)
	{}

	public final String toString()
	{
		return "???";
	}
}
