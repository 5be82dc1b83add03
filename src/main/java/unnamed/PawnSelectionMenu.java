/*
 * An AI player that waits 750 ms, asks its strategy for moves and plays the first one, falling
 * back to the superclass choice when none is found.
 */
package unnamed;

public final class PawnSelectionMenu extends AiPlayer {
    public PawnSelectionMenu(int id, String name, Board board) {
        super(id, name, board);
    }

    protected final boolean chooseMove(int rolledNumber, int index) {
        try {
            Thread.sleep(750L);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        Move[] movablePieces = strategy.findMoves(this, rolledNumber, index);
        if (movablePieces.length <= 0) {
            return super.chooseMove(rolledNumber, index);
        } else {
            Move target = movablePieces[0];
            // A pawn in state 1 is set to state 5 before it moves.
            if (target.getPawn().getState() == 1) {
                target.getPawn().setState(5);
            }
            target.getPawn().move(rolledNumber);
            return true;
        }
    }


}
