/*
 * Collects points and reports their bounding rectangle as an image area; each point becomes an
 * AreaEntry that reads this collector's offset when asked, so setOffset moves every point at once.
 */
package xyz.sellevia.api.generator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ImageAreaCollector extends ImageAreaBase{
	private List areas;

	public ImageAreaCollector(){
		super();
		this.areas = new ArrayList();
	}
	public final void addArea(int x, int y){
		areas.add(new AreaEntry(this, x, y));
	}
	/**
	 * Returns the backing list itself, so changes made by the caller change what getArea measures.
	 */
	public final Collection getAreas(){
		return areas;
	}
	// Bounding rectangle of all collected points
	@Override
	public final ImageAreaRect getArea(){
		// Initial values
		int minX = 0;
		int minY = 0;
		int maxX = 0;
		int maxY = 0;
		boolean first = true;
		Iterator i = areas.iterator();
		while(i.hasNext()){
			AreaEntry c = (AreaEntry)i.next();
			int x, y;
			x = c.getX();
			y = c.getY();
			if(first){
				minX = x; maxX = x;
				minY = y; maxY = y;
				first = false;
				continue;
			}
			if(minX > x){
				minX = x;
			}
			if(minY > y){
				minY = y;
			}
			if(maxX < x){
				maxX = x;
			}
			if(maxY < y){
				maxY = y;
			}
		}
		// With no points the loop never runs, giving a zero rectangle at 0,0; points (2,5) and
		// (7,3) give x 2, y 3, width 5, height 2.
		return new ImageAreaRect(minX, minY, maxX - minX, maxY - minY);
	}
}
