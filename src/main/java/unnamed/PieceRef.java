package unnamed;

/**
 * Holds a reference to a pawn.
 */
public final class PieceRef {

	private Pawn piece;

	/**
	 * Creates a new PieceRef for the given piece. The coordinates are not
	 * stored.
	 *
	 * @param piece
	 *            The piece.
	 * @param x
	 *            The x coordinate.
	 * @param y
	 *            The y coordinate.
	 */
	public PieceRef(Pawn piece, int x, int y) {
		// Callers get back this same Pawn instance. The x and y arguments are dropped.
		this.piece = piece;

	}

	/**
	 * Gets the piece reference.
	 *
	 * @return The piece.
	 */
	public Pawn getPiece() {
		return piece;
	}

}
