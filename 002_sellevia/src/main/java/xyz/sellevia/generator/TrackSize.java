package xyz.sellevia.generator;

public final class TrackSize
{
	// left/right x-position of track
	float start, end;

	public float size;

	// indicates that the track size is taken
	// from a single-span child element
	// with a fixed size
	boolean flexed;

	/**
	 * Values 0 to 3, used as indexes into the rank tables. Priorities 2 and 3 mark fixed tracks.
	 */
	int priority;

	// final size assigned to this track
	float finalSize;

	// percentage of the track in relation to
	// the total width of the flex container
	float percentSize;

	// span counts already claimed by child elements
	// starting at this track; bit (n - 1) stands
	// for a span count of n
	int usedBits;
}
