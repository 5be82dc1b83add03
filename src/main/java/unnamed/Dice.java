/*
 * Singleton that rolls dice and keeps up to three rolls of one turn: scores[1..3] hold the rolls,
 * scores[0] the slot written last, and index selects the roll in use. playBossTurn rolls again
 * after each 6, at most three rolls, refreshing the board and pausing between them. advance and
 * retreat cycle index over the filled slots, and clearCurrent empties a used one. reset must run
 * between turns, since nextSlot is static and only reset puts it back to 1.
 */
package unnamed;

import java.util.Random;

public final class Dice {
    private PawnBoard board;
    private Random random;
    private int[] scores;
    private static Dice instance;
    private int index = 0;
    private int lastRoll;
    private static int nextSlot = 1;

    public final int roll() {
        this.lastRoll = this.random.nextInt(6) + 1;
        return this.lastRoll;
    }

    public final void playBossTurn() {
        this.lastRoll = this.random.nextInt(6) + 1;
        recordScore();
        if (this.lastRoll == 6) {
            LudoGame.getInstance().refreshBoard();
            LudoGame.getInstance();
            LudoGame.sleepOneSecond(1);
            this.lastRoll = this.random.nextInt(6) + 1;
            recordScore();
        }
        if (this.lastRoll == 6) {
            LudoGame.getInstance().refreshBoard();
            LudoGame.getInstance();
            LudoGame.sleepOneSecond(1);
            this.lastRoll = this.random.nextInt(6) + 1;
            recordScore();
        }
        new StringBuffer().append("Boss turn :: ").append(describe()).toString();
        LudoGame.getInstance().refreshBoard();
        LudoGame.getInstance();
        LudoGame.sleepHalfSecond(500);
    }

    public final int rollForDisplay() {
        int num = this.random.nextInt(6) + 1;
        LudoGame.getInstance();
        LudoGame.sleepHalfSecond(500);
        return num;
    }

    // scores[0] holds the number of the slot written last
    public final void recordScore() {
        // nextSlot grows with each call, so at most three calls may come between resets; a fourth
        // would write scores[4], past the array. index stops at 3.
        this.scores[0] = nextSlot;
        this.scores[nextSlot++] = this.lastRoll;
        if (this.index < 3) {
            this.index++;
        }
    }

    public final boolean isBossDone() {
        // True right after a 6 in slot 1 or 2, or when nothing is recorded yet. Example: rolls 6
        // then 3 leave scores[0] = 2 and scores[2] = 3, giving false.
        if ((this.scores[this.scores[0]] == 6 && this.scores[0] <= 2) || this.scores[0] == 0) {
            return true;
        }
        return false;
    }

    public final void reset() {
        nextSlot = 1;
        this.lastRoll = 0;
        this.index = 0;
        for (int i = 0; i < this.scores.length; i++) {
            this.scores[i] = 0;
        }
    }

    public final void advance() {
        // Slots run 1 to 3, so a result of 0 means slot 3. From index 1 it tries slot 2, then 3;
        // from 3 it tries 1, then 2. If both are empty, index stays.
        int next = (this.index + 1) % 3;
        if (next == 0) {
            next = 3;
        }
        if (this.scores[next] == 0) {
            next = (this.index + 2) % 3;
            if (next == 0) {
                next = 3;
            }
        }
        if (this.scores[next] != 0) {
            this.index = next;
        }
    }

    public final void retreat() {
        // Mirror of advance: from index 1 it tries slot 3, then 2; from 2 it tries 1, then 3.
        int prev = ((this.index + 3) - 1) % 3;
        if (prev == 0) {
            prev = 3;
        }
        if (this.scores[prev] == 0) {
            prev = ((this.index + 3) - 2) % 3;
            if (prev == 0) {
                prev = 3;
            }
        }
        if (this.scores[prev] != 0) {
            this.index = prev;
        }
    }

    public final boolean hasPlayableScore() {
        boolean canPlay = false;
        int i = 1;
        while (true) {
            if (i <= 3) {
                // Empty slots are skipped; the scan stops at the first roll LudoGame reports a
                // pawn can move with.
                if (this.scores[i] == 0 || !LudoGame.getInstance().canMoveWith(this.scores[i])) {
                    i++;
                } else {
                    canPlay = true;
                    break;
                }
            } else {
                break;
            }
        }
        return canPlay;
    }

    public final void clearCurrent() {
        this.scores[this.index] = 0;
    }

    public final int[] getScores() {
        return this.scores;
    }

    public final int getLastRoll() {
        return this.lastRoll;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int idx) {
        this.index = idx;
    }

    /**
     * Also makes idx the current slot and sc the last roll.
     */
    public final void setScore(int idx, int sc) {
        this.index = idx;
        this.lastRoll = sc;
        this.scores[idx] = sc;
    }

    public final int getCurrentScore() {
        return this.scores[this.index];
    }

    private Dice() {
        // Random is seeded with the clock. clearInstance only drops the reference, so the static
        // nextSlot keeps its value until reset.
        this.random = new Random(System.currentTimeMillis());
        this.scores = new int[4];
        this.board = ServiceRegistry.getInstance().getPlatform();
    }

    public static Dice getInstance() {
        if (instance == null) {
            instance = new Dice();
        }
        return instance;
    }

    public final int countScores() {
        int count = 0;
        for (int i = 1; i < 4; i++) {
            if (this.scores[i] != 0) {
                count++;
            }
        }
        if (count == 0) {
            // -1, not 0, signals that no slot holds a roll.
            return -1;
        }
        return count;
    }

    public final String describe() {
        return new StringBuffer().append("scoreNumber: ").append(this.scores[0]).append(" Score 1: ").append(this.scores[1]).append(" Score 2: ").append(this.scores[2]).append(" Score 3: ").append(this.scores[3]).toString();
    }

    public static void clearInstance() {
        instance = null;
    }
}
