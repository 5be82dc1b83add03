/*
 * A single piece of a LudoPlayer on the shared Board. position counts steps along the player's own
 * path: -1 at home, 0 at the start square, 57 at the finish; Board.rotateIndex turns it into a
 * shared track square using the player's color index. state is 0 at home, 1 after start, 3 in the
 * stretch past 50, and 6 when finished. move captures pawns on the target square, shifts the
 * board's occupancy marks and advances position and state.
 */
package unnamed;

public final class Pawn {
    private PawnBoard board;
    private int state;
    private LudoPlayer player;
    private Board track;
    private int pawnIndex;
    private int position;
    private boolean active = false;
    private boolean waiting = false;

    public final int getState() {
        return this.state;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final LudoPlayer getPlayer() {
        return this.player;
    }

    public final boolean isWaiting() {
        return this.waiting;
    }

    public Pawn(LudoPlayer player, Board track, int index) {
        this.pawnIndex = index;
        this.player = player;
        this.track = track;
        // A new pawn is at home: state 0 and position -1, which isNotStarted tests.
        this.state = 0;
        this.position = -1;
        this.board = ServiceRegistry.getInstance().getPlatform();
    }

    public final int getTargetIndex(int diceRoll) {
        // From home only a 6 gives a target, the player's start square; otherwise position plus
        // the roll is rotated, with no check against the finish.
        if (this.state == 0 && diceRoll != 6) {
            return -1;
        }
        if (this.state == 0 && diceRoll == 6) {
            return Board.rotateIndex(0, this.player.getColorIndex());
        }
        return Board.rotateIndex(this.position + diceRoll, this.player.getColorIndex());
    }

    public final void move(int dice) {
        if (this.state == 6) {
            return;
        }
        // Only human moves get the 500 ms highlight; waiting is true while it shows.
        if (!(LudoGame.getInstance().getCurrentPlayer() instanceof AiPlayer)) {
            this.waiting = true;
            LudoGame.getInstance().drawPieceHighlight(this);
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.waiting = false;
        }
        String str = new StringBuffer().append(LudoGame.getInstance().getCurrentPlayer().getName()).append(" 's turn  ").append("Pawn number ").append(this.pawnIndex + 1).append(" moving from  Journy=").append(this.position).append(" and  location=").append(getTrackIndex()).append(" with state=").append(this.state).append(" and Availalbe Score=").append(dice).append("----------->").toString();
        // Captures are checked only while the target stays on the shared track, at position 50 or
        // less.
        if (this.position + dice <= 50) {
            // every pawn already on the target square is sent back home
            Pawn[] other = this.track.getPiecesAt(Board.rotateIndex(this.position + dice, this.player.getColorIndex()));
            for (int p = 0; p < other.length; p++) {
                LudoGame.getInstance().showMoveMessage(other[p]);
                Pawn captured = other[p];
                new StringBuffer().append("Here pawn should be dead by now. pawn ower: ").append(captured.player.getColorIndex()).append(" PawnNO: ").append(captured.pawnIndex + 1).toString();
                // The captured pawn's mark is cleared before its position is reset to -1, since
                // clearOccupant needs the old position.
                captured.track.clearOccupant(captured.position, captured.player.getColorIndex());
                captured.position = -1;
                captured.state = 0;
            }
        }
        // The old square's mark is cleared only when no other pawn of this player still stands
        // there. isAloneAt counts this pawn too.
        if (isAloneAt(this.position)) {
            this.track.clearOccupant(this.position, this.player.getColorIndex());
        }
        boolean showRotatedMove = true;
        if (this.state == 3) {
            showRotatedMove = false;
        }
        // The finish must be reached exactly: a roll that would pass 57 leaves position unchanged.
        // Leaving the shared track costs one extra step, counted here for pawns not yet in state
        // 3.
        if (this.position + dice + (showRotatedMove ? 1 : 0) <= 57) {
            this.position += dice;
        }
        if (this.position < 50) {
            this.track.setOccupant(this.position, this.player.getColorIndex());
        } else if (this.position > 50) {
            // Entering the stretch skips position 51: from 45 a 6 gives 51, then 52 and state 3.
            // Later moves add the roll only, so from 54 a 3 ends at 57 and state 6.
            if (this.state != 3) {
                this.position++;
            }
            if (this.position == 57) {
                this.state = 6;
                LudoGame.getInstance().showPieceName(this);
            } else {
                this.state = 3;
            }
        }
        new StringBuffer().append(str).append(" journy ").append(this.position).append(" location ").append(getTrackIndex()).append(" state ").append(this.state).toString();
    }

    public final void start() {
        // The start square is position 0, marked on the board for this color.
        this.position = 0;
        this.state = 1;
        this.track.setOccupant(this.position, this.player.getColorIndex());
        new StringBuffer().append("Pawn number ").append(this.pawnIndex + 1).append(" has started its journy ").toString();
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int p) {
        this.position = p;
    }

    public final int getTrackIndex() {
        return Board.rotateIndex(this.position, this.player.getColorIndex());
    }

    public final boolean isNotStarted() {
        if (this.position == -1) {
            return true;
        }
        return false;
    }

    public final int getPawnIndex() {
        return this.pawnIndex;
    }

    // true when no other pawn of the same player shares this position
    private boolean isAloneAt(int test) {
        int pawnCount = 0;
        LudoPlayer self = this.player;
        for (int i = 0; i < 4; i++) {
            Pawn pawn = self.getPiece(i);
            if (pawn.position == test) {
                pawnCount++;
            }
        }
        if (pawnCount > 1) {
            return false;
        }
        return true;
    }

    public final Pawn[] pawnsAt(int dice) {
        // Same lookup move uses for captures, though without its limit of 50.
        return this.track.getPiecesAt(Board.rotateIndex(this.position + dice, this.player.getColorIndex()));
    }
}
