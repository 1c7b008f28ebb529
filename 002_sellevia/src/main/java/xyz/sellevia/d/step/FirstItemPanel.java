package xyz.sellevia.d.step;

/**
 * Sort mode 6: orders by the value of each element; only the sort options are set here, on the
 * card of mode 5.
 */
final class FirstItemPanel extends LimitPanel {

	FirstItemPanel(SortingPanel parent) {
		super(parent, 6);
	}
}
