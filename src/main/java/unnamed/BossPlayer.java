package unnamed;

public final class BossPlayer extends AiPlayer {
    public BossPlayer(int index, String name, Board board) {
        super(index, name, board);
    }

    /**
     * Waits 750 ms, then takes the first move found. A pawn in state 1 is set to state 5 before
     * its target is set. With no moves, the superclass decides.
     */
    protected final boolean chooseMove(int diceValue, int pieceIndex) {
        try {
            Thread.sleep(750L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Move[] moves = this.strategy.findMoves(this, diceValue, pieceIndex);
        if (moves.length > 0) {
            if (moves[0].getPawn().getState() == 1) {
                moves[0].getPawn().setState(5);
            }
            moves[0].getPawn().move(diceValue);
            return true;
        }
        return super.chooseMove(diceValue, pieceIndex);
    }
}
