package xyz.sellevia.util;

import java.awt.Component;

/**
 * This component exists for one purpose: to provide a Component instance
 * for passing into the MediaTracker constructor.
 */
final class TrackerComponent extends Component {
	}
