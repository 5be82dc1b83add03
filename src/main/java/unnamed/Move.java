/*
 * Holds the Pawn a move concerns and returns it through getPawn.
 */
package unnamed;

public final class Move { 

    private Pawn pawn;

    public Move(Pawn pawn,
                      int position, int state) {
        this.pawn = pawn;
    }


    public final Pawn getPawn() {
        return pawn;
    }

}
