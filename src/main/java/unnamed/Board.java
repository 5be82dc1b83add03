/*
 * Models the 52-square shared track as two rows: row 0 marks safe squares with 7, and row 1
 * records which player index stands on each square, with 9 meaning empty. Positions given per
 * player are turned into shared squares by rotateIndex. getPiecesAt uses both rows plus the game's
 * current player to find opponent pawns standing on an unsafe square.
 */
package unnamed;

import java.util.Vector;

public final class Board {
	private int[][] cells = new int[2][SIZE];

	public Board() {
		initCells();
	}

	public final void setOccupant(int position, int playerIndex) {
		cells[1][rotateIndex(position, playerIndex)] = playerIndex;
	}

	public final boolean isSafeSquare(int position) {
		return (cells[0][position] == 7);
	}

	public final void clearOccupant(int position, int playerIndex) {
		if (position == -1) {
			return;
		}
		cells[1][rotateIndex(position, playerIndex)] = 9;
	}

	public static int rotateIndex(int position, int playerIndex) {
		if (position == -1) {
			return position;
		}

		switch (playerIndex) {
			case 0:
				return position % SIZE;
			case 1:
				// Each player's positions are offset by 13 squares; for player 2, position 30 maps
				// to (30 + 26) % 52 = 4. A -1 position or an unknown player index passes through
				// unchanged.
				return (position + 13) % SIZE;
			case 2:
				return (position + 26) % SIZE;
			case 3:
				return (position + 39) % SIZE;
		}
		return position;
	}

	private void initCells() {
		int counter = 0;
		for (int i = 0; i < Board.SIZE; ++i, ++counter) {
			// counter restarts after every 13 squares, so squares 0, 8, 13, 21, 26, 34, 39 and 47
			// become safe.
			switch (counter) {
			case 0:
			case 8:
				cells[0][i] = 7;
				break;
			case 13:
				cells[0][i] = 7;
				counter = 0;
				break;
			default:
				cells[0][i] = 9;
			}

			cells[1][i] = 9;
		}
	}

	public final Pawn[] getPiecesAt(int position) {
		int i;

		Vector pieces = new Vector(2);

		// Returns nothing on empty or safe squares, or when the square holds the current player's
		// own color.
		if (cells[1][position] != 9
				&& cells[0][position] != 7
				&& cells[1][position] != LudoGame.getInstance()
						.getCurrentPlayer().getColorIndex()) {
			// an opponent occupies this unsafe square:
			// collect that player's pieces standing on it
			final LudoPlayer player = LudoGame.getInstance().findPlayerByColor(
					cells[1][position]);
			int position2;

			for (i = 0; i < 4; i++) {
				position2 = player.getPiece(i).getTrackIndex();

				if ((position2 == position)
						&& (player.getPiece(i).getPosition() < 51)) {
					pieces.addElement(player.getPiece(i));
				}
			}
		}

		final Pawn[] ret = new Pawn[pieces.size()];

		for (i = 0; i < ret.length; ++i) {
			ret[i] = (Pawn)pieces.elementAt(i);
		}

		return ret;
	}

	private static final int SIZE = 52;
}
