package cc.calmenix.custom_control;

/**
 * Switch map of the edge directions: TO[direction - 1] is the case AnimateEdgeView draws.
 */
final class Direction {
	static final int[] TO = {1, 2, 3, 4};

	private Direction() {
	}
}
