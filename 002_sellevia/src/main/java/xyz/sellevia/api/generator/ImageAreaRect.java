/*
 * Rectangle used as an image area: getX and getY add the inherited offset to the stored origin,
 * width and height are returned as stored, and getArea returns the object itself.
 */
package xyz.sellevia.api.generator;

public class ImageAreaRect extends ImageAreaBase{
	public static final Class CLASS = xyz.sellevia.api.generator.ImageAreaRect.class;
	private int x;
	private int y;
	private int width;
	private int height;

	public ImageAreaRect(int x, int y, int width, int height){
		super();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
	/**
	 * The origin starts at 0,0; setOrigin can move it later.
	 */
	public ImageAreaRect(int width, int height){
		super();
		this.x = 0;
		this.y = 0;
		this.width = width;
		this.height = height;
	}
	/**
	 * The offset still applies after this: origin (4,6) with offset (10,0) gives getX 14 and getY
	 * 6.
	 */
	public final void setOrigin(int originX, int originY){
		this.x = originX;
		this.y = originY;
	}
	// X
	public final int getX(){
		return offsetX + x;
	}
	// Y
	public final int getY(){
		return offsetY + y;
	}
	// WIDTH
	public final int getWidth(){
		return width;
	}
	public final void setWidth(int width){
		this.width = width;
	}
	// HEIGHT
	public final int getHeight(){
		return height;
	}
	public final void setHeight(int height){
		this.height = height;
	}
	@Override
	public final ImageAreaRect getArea(){
		return this;
	}
}
