/*
 * Checks the board rules without the MIDlet's screens: each test gets a fresh LudoGame with "me"
 * and the AI "BOSS", and a board view whose callbacks record captures, arrivals home and wins as
 * strings. The emulator is booted only for an in-memory RMS, which SaveManager needs. Pawns are
 * placed with walk, then moved, and positions, states and recorded events are asserted.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of LudoGame, LudoPlayer, Pawn and SaveManager, on the emulator's lcdui and RMS. */
public class RulesTest {
    /**
     * Holds "capture <name>", "home <name>" and "won <name>" strings, in the order the view is
     * called.
     */
    private final Vector events = new Vector();
    private LudoGame game;
    private ScreenListener view;

    @BeforeClass
    public static void boot() throws Exception {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory" });
    }

    @Before
    public void newGame() {
        LudoGame.resetInstance();
        game = LudoGame.getInstance();
        // The first arguments 0 and 2 are not array slots: getPlayers() holds "me" at 0 and BOSS
        // at 1, as pawn(1, i) relies on.
        game.addPlayer(0, "me", true);
        game.addAiPlayer(2, "BOSS");
        LudoGame.setLocalPlayerName("me");
        LudoGame.setGameMode(1);
        game.setBoardView(view = new ScreenListener() {
            public void refresh() {}
            public void onStopped() {}
            public void setBounds(int x1, int y1, int x2, int y2) {}
            public void setTitles(String mover, String captured) { events.addElement("capture " + captured); }
            public void setTitle(String label) { events.addElement("home " + label); }
            public void onShow() {}
            public void onCommand(String label) { events.addElement("won " + label); }
            public void onToggle(boolean toggled) {}
        });
    }

    private Pawn pawn(int player, int index) {
        return game.getPlayers()[player].getPiece(index);
    }

    /** Brings the pawn out and walks it to the given position, as its own player. */
    private Pawn walk(int player, int index, int position) {
        // Moves act for the current player, so it is set before the pawn is brought out and
        // walked.
        game.setCurrentIndex(player);
        Pawn p = pawn(player, index);
        p.start();
        // Position 0 is the start square, so a pawn only brought out needs no move.
        if (position > 0) p.move(position);
        return p;
    }

    @Test
    public void onlyASixLeavesTheYard() {
        for (int roll = 1; roll <= 5; roll++) {
            game.applyRoll(roll);
            for (int i = 0; i < 4; i++) assertFalse(pawn(0, i).isActive());
        }
        game.applyRoll(6);
        assertTrue(pawn(0, 0).isActive());
        assertFalse(pawn(0, 1).isActive());
        // Bringing a pawn out uses the whole six: it stays at 0.
        game.getCurrentPlayer().movePiece(0, 6);
        assertEquals(0, pawn(0, 0).getPosition());
    }

    @Test
    public void landingOnAnOpponentSendsItHomeExceptOnASafeSquare() {
        // BOSS's 10 and 8 are the shared squares 36 and 34, so its positions map to mine by adding
        // 26; my 30 plus 6 lands on 36.
        Pawn boss = walk(1, 0, 10);       // red square 36
        Pawn safe = walk(1, 1, 8);        // red square 34, a safe square
        Pawn mine = walk(0, 0, 30);
        mine.move(6);
        assertEquals(36, mine.getPosition());
        assertEquals(-1, boss.getPosition());
        assertEquals(0, boss.getState());
        assertTrue(events.contains("capture BOSS"));
        events.removeAllElements();
        // My 30 plus 4 is 34, BOSS's 8, a safe square, so nothing is captured and no event fires.
        walk(0, 1, 30).move(4);
        assertEquals(8, safe.getPosition());
        assertTrue(events.isEmpty());
    }

    @Test
    public void thePawnNeedsTheExactCountToFinish() {
        Pawn p = walk(0, 0, 48);
        p.move(5);                         // entering the home column costs a step
        assertEquals(54, p.getPosition());
        assertEquals(3, p.getState());
        p.move(4);                         // 58 overshoots
        assertEquals(54, p.getPosition());
        // From 54 a 4 would reach 58, past the last position 57, so the player has no legal move
        // with it.
        assertFalse(game.canMoveWith(4));
        p.move(3);
        assertEquals(57, p.getPosition());
        assertEquals(6, p.getState());
        assertTrue(events.contains("home me"));
    }

    @Test
    public void theLastPawnHomeWinsTheGame() {
        for (int i = 0; i < 3; i++) {
            pawn(0, i).setPosition(57);
            pawn(0, i).setState(6);
        }
        Pawn last = walk(0, 3, 50);
        // Three pawns at 57 with state 6 count as home; the last one still at 50 keeps the game
        // open until its six brings it to 57.
        assertFalse(game.getCurrentPlayer().checkWinner());
        game.getCurrentPlayer().movePiece(3, 6);
        assertEquals(57, last.getPosition());
        assertTrue(events.contains("won me"));
    }

    @Test
    public void bossSeesCapturesButNotPawnsInTheHomeColumn() {
        Pawn home = walk(0, 1, 48);
        home.move(5);                      // home column 54: track index 2, not on the board
        Pawn boss = walk(1, 0, 24);
        MoveCalculator strategy = new MoveCalculator();
        // BOSS at 24 with a 4 finds no move to report: my pawn at 54 is in the home column and not
        // a capture target.
        assertEquals(0, strategy.findMoves(game.getCurrentPlayer(), 4, 1).length);
        game.setCurrentIndex(0);
        walk(0, 2, 2);                     // square 2
        game.setCurrentIndex(1);
        // Now my pawn on square 2 is reachable, so the one move found is BOSS's pawn capturing it.
        Move[] moves = strategy.findMoves(game.getCurrentPlayer(), 4, 1);
        assertEquals(1, moves.length);
        assertSame(boss, moves[0].getPawn());
    }

    @Test
    public void aSavedGameRestoresOnceWithItsPawnsOnTheBoard() {
        walk(0, 2, 20);
        walk(1, 1, 5);
        game.setCurrentIndex(0);
        SaveManager settings = GameUtils.getSettings();
        settings.save();
        // A second save of an ended game must leave the first save in place.
        game.setTurnEnded(true);           // a game that has ended saves nothing over the last save
        settings.save();
        assertTrue(settings.hasSavedGame());

        LudoGame.resetInstance();
        // Set to 2 to show load brings the saved mode 1 back instead of keeping the current one.
        LudoGame.setGameMode(2);
        assertTrue(settings.load());
        LudoGame restored = LudoGame.getInstance();
        assertEquals(1, LudoGame.getGameMode());
        assertEquals("me", LudoGame.getLocalPlayerName());
        assertEquals("me", restored.getCurrentPlayerName());
        assertEquals(20, restored.getPlayers()[0].getPiece(2).getPosition());
        assertTrue(restored.getPlayers()[1] instanceof BossPlayer);
        assertEquals(5, restored.getPlayers()[1].getPiece(1).getPosition());
        restored.setBoardView(view);
        // My 20 plus 11 is 31, and BOSS's restored 5 plus 26 is 31 too, so the capture proves the
        // restored pawns are on the board.
        restored.getPlayers()[0].getPiece(2).move(11);    // onto BOSS's restored pawn, square 31
        assertEquals(-1, restored.getPlayers()[1].getPiece(1).getPosition());
        assertTrue(events.contains("capture BOSS"));
        // Loading uses up the save: it is gone and a second load fails.
        assertFalse(settings.hasSavedGame());
        assertFalse(settings.load());
    }
}
