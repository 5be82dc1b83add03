package unnamed;

/**
 * Holds four pawns. A pawn position of -1 means the pawn is waiting off the board.
 */
public class LudoPlayer {
	public LudoPlayer(int colorIndex, String name, Board board, boolean isOwner) {
		this.colorIndex = colorIndex;
		this.isOwner = isOwner;
		// A null name becomes "Player " plus the color index, e.g. "Player 2".
		this.name = (name != null) ? name : "Player " + this.colorIndex;
		this.winningPosition = 0;

		pieces = new Pawn[4];
		pieces[0] = new Pawn(this, board, 0);
		pieces[1] = new Pawn(this, board, 1);
		pieces[2] = new Pawn(this, board, 2);
		pieces[3] = new Pawn(this, board, 3);

		ServiceRegistry.getInstance();
		controller = ServiceRegistry.getPlatform();
	}

	public void playTurn() {
	}

	/**
	 * Handles the movement of a player's piece on the board
	 * 
	 * @param pieceIndex
	 *            : the id of the piece to be moved
	 * @param number
	 *            : the randomly generated number for the movement increment
	 */
	public final void movePiece(final int pieceIndex, final int number) {
		final Pawn pawn = pieces[pieceIndex];
		// A waiting pawn without a six does not move, but the winner check below still runs.
		if ((pawn.getPosition() == -1) && (number == 6)) {
			// a six brings a waiting pawn onto the board
			pawn.start();
		} else if (pawn.getPosition() != -1) {
			if (pawn.getState() == 1) {
				pawn.setState(5);
			}

			pawn.move(number);
		}

		// check if user win then end the game
		if (checkWinner()) {
			LudoGame.getInstance().showMessage(name);
		}
	}

	/*
	 * Checks if all the pieces of a player are at home. @return true if all
	 * LudoPlayer pawns are inactive, false otherwise.
	 */
	public final boolean allPiecesHome() {
		for (int i = 0; i < 4; ++i) {
			if (pieces[i].getPosition() != -1) {
				return false; // pawn is active - return false
			}
		}

		return true;
	}

	public final Pawn findFreePiece() {
		for (int i = 0; i < 4; ++i) {
			if (pieces[i].getPosition() == -1) {
				return pieces[i];
			}
		}

		return null;
	}

	/*
	 * Sets the piece position dynamically.
	 * 
	 * @param pieceIndex : the piece index to be moved.
	 * 
	 * @param newPos1 : the New position to be set for piece 1.
	 * 
	 * @param newPos2 : the New position to be set for piece 2.
	 * 
	 * @param newPos3 : the New position to be set for piece 3.
	 * 
	 * @param newPos4 : the New position to be set for piece 4.
	 */
	public final void setPiecePositions(final int pieceIndex, int number,
			final int newPos1, final int newPos2, final int newPos3,
			final int newPos4) {

		// A pieceIndex of -1 skips the move. The four positions are then always overwritten, so
		// they replace whatever the move produced. The winner check inside movePiece sees the
		// positions from before this overwrite.
		if (pieceIndex != -1) {
			movePiece(pieceIndex, number);
		}
		pieces[0].setPosition(newPos1);
		pieces[1].setPosition(newPos2);
		pieces[2].setPosition(newPos3);
		pieces[3].setPosition(newPos4);
	}

	public final boolean hasMovablePiece() {
		for (int i = 0; i < pieces.length; ++i) {
			if (pieces[i].isActive()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the player's own array, so changes to it change this player.
	 */
	public final Pawn[] getPieces() {
		return pieces;
	}

	public final void setPieces(final Pawn[] pieces) {
		this.pieces = pieces;
	}

	public final String getName() {
		return this.name;
	}

	/**
	 * @return the ranking
	 */
	public final int getWinRank() {
		return winningPosition;
	}

	public final void setWinRank(final int winRank) {
		winningPosition = winRank;
	}

	public final boolean isOwner() {
		return isOwner;
	}

	public final Pawn getPiece(final int index) {
		return pieces[index];
	}

	public final int getColorIndex() {
		return colorIndex;
	}

	public final void setColorIndex(final int colorIndex) {
		this.colorIndex = colorIndex;
	}

	private String name;
	private int colorIndex;
	protected Pawn[] pieces;
	private boolean isOwner;
	private int winningPosition;
	protected int[] steps;

	protected PawnBoard controller;

	/**
	 * A player wins only when no pawn is waiting at -1 and every pawn is at 57 or beyond. A win
	 * always sets the rank to 1.
	 */
	public final boolean checkWinner() {
		boolean weHaveActivePieces = false;
		int i;
		for (i = 0; i < 4; i++) {
			if (pieces[i].getPosition() == -1) {
				weHaveActivePieces = true;
				break;
			}
		}
		if (weHaveActivePieces) {
			return false;
		}

		for (i = 0; i < 4; i++) {
			if (pieces[i].getPosition() < 57) {
				weHaveActivePieces = true;
				break;
			}
		}

		if (!weHaveActivePieces) {
			winningPosition = 1;
			return true;
		} else {
			return false;
		}
	}
}
