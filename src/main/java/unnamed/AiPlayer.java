package unnamed;

/**
 * This is a version of the LudoPlayer class that is controlled by a computer player.
 */
public class AiPlayer extends LudoPlayer {

    /** the move calculator of this computer player. */
    protected MoveCalculator strategy;

    private LudoGame gameController;

    public AiPlayer(int colorIndex, String name, Board board) {
        super(colorIndex, name, board, false);
        new StringBuffer().append("Artificial Player created. Owned Castle is : ").append(colorIndex).toString();

        this.gameController = LudoGame.getInstance();
        this.strategy = new MoveCalculator();
    }

    /** Moves one pawn for the given dice value.
     @return false when a six could not be used by any pawn */
    protected boolean chooseMove(int dice, int choice) {
        // Sorts the pawns by position, furthest first, so findMovablePawn tries the most advanced
        // pawn first. This reorders pieces, so an array slot no longer matches getPawnIndex().
        for (int i = 3; i > 0; i--) { //sort pawns
            for (int j = 0; j < i; j++) {
                if (pieces[j].getPosition() < pieces[j + 1].getPosition()) {
                    Pawn temp = pieces[j];
                    pieces[j] = pieces[j + 1];
                    pieces[j + 1] = temp;
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            new StringBuffer().append("sorted Pawns :").append(i).append(" total journy ").append(pieces[i].getPosition()).toString();
        }

        Pawn homePawn = findHomePawn();
        // A six always brings a home pawn out first, even when another pawn could move.
        if (dice == 6 && homePawn != null) { //came out of home
            homePawn.start();
            return true;
        }
        if(!this.allPiecesHome()){
            Pawn movable = findMovablePawn(dice);
            if (movable != null) {
                if (movable.getState() == 1) {
                    movable.setState(5);
                }
                new StringBuffer().append("active pawn journy").append(movable.getPosition()).append(" id ").append(movable.getPawnIndex()).toString();
                movable.move(dice);
            } else if (dice == 6) {
                return false;
            }
        }
        // The win is checked after every throw.
        if (this.checkWinner()) {
            LudoGame.getInstance().onGameWon(this);
            LudoGame.getInstance().showMessage(this.getName());
        }
        return true;
    }

    /** Plays this computer player's turn. */
    public final void playTurn() {
        // Plays this player's whole turn.
        LudoGame.sleepHalfSecond(500); // always wait a little before playing
        LudoGame.getInstance().repaintBoard();
        Dice.getInstance().playBossTurn();
        this.steps = Dice.getInstance().getScores();

        gameController.refreshBoard(); // explicitly refresh
        // steps[0] is the throw count and steps[1..] are the values. {3,6,6,6} is penalized with
        // no moves. {2,6,4} moves 6, then 4.
        if (this.steps[0] == 3 && this.steps[3] == 6) { // three throws ending in a six
            ServiceRegistry.getInstance();
            ServiceRegistry.getPlatform();
        } else { //moving pawns..

            for (int j = 1; j <= this.steps[0]; j++) {
                boolean validMove = chooseMove(this.steps[j], j);
                // Stops at the first unusable six, and later throws are dropped.
                if (!validMove) {
                    gameController.refreshBoard();
                    break;
                }
            }
        }
        LudoGame.sleepHalfSecond(500);

        // The turn always passes on, whether the player moved or was penalized.
        gameController.advanceTurn();
    }

    /**
     * Find a pawn on the board which can still move the given steps
     * without passing its destination.
     * @param steps the board steps
     * @return the chosen pawn, or null
     */
    private Pawn findMovablePawn(int steps) {
        for (int i = 0; i < 4; i++) {
            if (pieces[i].getState() == 6) {
                new StringBuffer().append("Pawn at ").append(i).append(" with id ").append(pieces[i].getPawnIndex()).append(" has reached destination").toString();
                continue;
            }
            // A pawn in state 3 needs no extra step, others need one. At 50 with a 6: 50+6+1 = 57
            // fits. At 51 it would reach 58, so that pawn is skipped.
            int toAdd = 1;
            if (pieces[i].getState() == 3) {
                toAdd = 0;
            }
            if (pieces[i].getPosition() + steps + toAdd <= 57) { //okay, room for pawn
                // A pawn at -1 is not on the board and cannot be chosen.
                if (pieces[i].getPosition() != -1) {//stand inside the board
                    return pieces[i];
                }
            } else {
                continue;
            }
        }
        return null;
    }

    /* Returns the first pawn that is still at home, or null */
    private Pawn findHomePawn() {
        for (int i = 0; i < 4; i++) {
            // State 0 counts as at home.
            if (pieces[i].getState() == 0) {
                return pieces[i];
            }
        }
        return null;
    }
}
