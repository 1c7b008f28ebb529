/*
 * Point stored relative to an ImageAreaCollector; getX and getY add the collector's current
 * offset, so setOffset shifts all entries.
 */
package xyz.sellevia.api.generator;

public final class AreaEntry{
	private int offsetX;
	private int offsetY;
	private ImageAreaCollector collector;

	AreaEntry(ImageAreaCollector collector, int x, int y){
		super();
		this.collector = collector;
		this.offsetX = x;
		this.offsetY = y;
	}
	public final int getX(){
		return collector.offsetX + offsetX;
	}
	public final int getY(){
		return collector.offsetY + offsetY;
	}
}
