package xyz.sellevia.api.generator;

/**
 * An object that represents an area inside an image map.
 * @see GOMContext
 * @see GOMElement 
 */
public interface GOMImageMapArea{
	public static final Class CLASS = xyz.sellevia.api.generator.GOMImageMapArea.class;
	public static final Class ARRAY = xyz.sellevia.api.generator.GOMImageMapArea[].class;

	/**
	 * Geometry as ImageAreaRect, whose getX and getY include its offset.
	 */
	ImageAreaRect getArea();
	GOMElement getElement();
	Object[] getAreaValues();
}
