package xyz.sellevia.api.generator;

public abstract class ImageAreaBase{
	// Offset added to the area coordinates
	protected int offsetX = 0;
	protected int offsetY = 0;

	public abstract ImageAreaRect getArea();

	/**
	 * Subclasses add this offset when they report coordinates; the stored points are not changed.
	 */
	public final void setOffset(int offsetX, int offsetY){
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
}
