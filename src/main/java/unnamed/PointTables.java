package unnamed;

/// <summary>
/// Class which contains point tables for user interface components.
/// </summary>
public final class PointTables {

    /// <summary>
    /// Coordinate pairs for small resolution.
    /// </summary>
    public static final int[] smallPoints = {
            90, 46,
            74, 130,
            76, 156,
            80, 182,
            95, 240,
            80, 266,
            110, 292,
    };
    /// <summary>
    /// Coordinate pairs for large resolution.
    /// </summary>
    public static final int[] largePoints = {
            90, 46,
            93, 72,
            74, 130,
            76, 156,
            80, 182,
            95, 240,
            80, 266,
            110, 292,
    };

    /// <summary>
    /// Coordinate pairs for the main menu.
    /// </summary>
    public static final int[] menuPoints = {
            65, 20,
            70, 104,
            87, 214,
    };
}// end-point
