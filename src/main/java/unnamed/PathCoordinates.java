/*
 * Holds three constant integer tables, each of even length.
 */
package unnamed;

public final class PathCoordinates {

	public static final int[] pathPoints = new int[] { 93, 180, 74, 290, 76,
			320, 76, 350, 95, 420, 110, 450, 110, 480, 110, 510 };

	/**
	 * Matches pathPoints with 93, 210 inserted after the first two values.
	 */
	public static final int[] pathPointsAlt = new int[] { 93, 180, 93, 210, 74,
			290, 76, 320, 76, 350, 95, 420, 110, 450, 110, 480, 110, 510 };

	public static final int[] startPoints = new int[] { 65, 170, 70, 280, 87,
			410 };
}
