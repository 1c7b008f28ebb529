/*
 * A mutable width and height pair with value equality, a text form and loading from a TypedReader.
 * limitWidth and limitHeight clamp a negative limit to 0, and when the current dimension exceeds
 * the limit they rescale the other dimension to keep the aspect ratio.
 */
package xyz.sellevia.element;

import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.TypedReader;

public final class Size
{
	public float	width;
	public float	height;

	//-----------------------------------------------------------------------------------------


	public Size()
	{
		super();
		height = width = 0;
	}


	public Size(float width, float height)
	{
		super();
		this.width = width;
		this.height = height;
	}


	public Size(Size that)
	{
		super();
		this.width = that.width;
		this.height = that.height;
	}

	//-----------------------------------------------------------------------------------------


	@Override public final boolean equals(Object that)
	{
		if (!(that instanceof Size))
			return false;
		Size t = (Size)that;
		// Compares with ==, so 0 and -0 count as equal.
		return ((t.width == width) && (t.height == height))
			  ? true
			  : false;
	}


	@Override public final int hashCode()
	{
		// Zero is mapped to one value so that 0 and -0, which compare equal, share a hash.
		int w = (width == 0) ? 0 : Float.floatToIntBits(width);
		int h = (height == 0) ? 0 : Float.floatToIntBits(height);
		return 31 * w + h;
	}

	//-----------------------------------------------------------------------------------------


	@Override public final String toString()
	{
		return StringUtil.format("w=%1%, h=%2%",
				StringUtil.formatFloat(width), StringUtil.formatFloat(height));
	}

	//-----------------------------------------------------------------------------------------


	public final void load(TypedReader reader, int properties[])
	{
		// properties must have at least two entries: index 0 is read as the width and index 1 as
		// the height.
		width = reader.getFloat(properties[0]);
		height = reader.getFloat(properties[1]);
	}


	public static Size create(TypedReader reader, int properties[])
	{
		Size s = new Size();
		s.load(reader, properties);
		return s;
	}

	//-----------------------------------------------------------------------------------------


	public final void swap()
	{
		float f = this.width;
		this.width = this.height;
		this.height = f;
	}

	//-----------------------------------------------------------------------------------------


	public final void limitWidth(float width)
	{
		if (width < 0) width = 0;
		// Shrinks only; a limit at or above the current width leaves the size unchanged.
		if (this.width > width)
			this.setWidthScaled(width);
	}


	public final void limitHeight(float height)
	{
		if (height < 0) height = 0;
		if (this.height > height)
			this.setHeightScaled(height);
	}

	//-----------------------------------------------------------------------------------------


	private void setWidthScaled(float width)
	{
		// The height is computed from the old width before the width is overwritten: 200 by 100
		// limited to 50 gives height 50 * 100 / 200 = 25. If either side is 0 the other side is
		// set to the limit, so 100 by 0 limited to 40 becomes 40 by 40.
		this.height = ((this.width > 0) && (this.height > 0))
			? (width * this.height) / this.width
			: width;
		this.width = width;
	}


	private void setHeightScaled(float height)
	{
		// Mirrors setWidthScaled with the roles swapped: 100 by 200 limited to height 50 gives
		// width 50 * 100 / 200 = 25.
		this.width = ((this.width > 0) && (this.height > 0))
			? (height * this.width) / this.height
			: height;
		this.height = height;
	}

	//-----------------------------------------------------------------------------------------


	public static Size ZERO = new Size();
}
