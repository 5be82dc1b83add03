package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A game against BOSS in the running MIDlet, played by keys with a die that rolls what the test says. */
public class ComputerGameTest {
    private static int face = 1;
    private static String lastRoller;

    @BeforeClass
    public static void start() throws Exception {
        Midlet.start();
    }

    @Before
    public void newGame() throws Exception {
        controller.resetState();
        controller.createGame(2, "me"); // what Menu > Create does on the create-game screen
        Field random = Dice.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(Dice.getInstance(), new Random() {
            public int nextInt(int bound) {
                lastRoller = LudoGame.getInstance().getCurrentPlayerName();
                return face - 1;
            }
        });
        key(-7); // the start hint
    }

    private static void roll(int value) throws InterruptedException {
        face = value;
        display.keyPressed(-5);
        Thread.sleep(1300);
        display.keyReleased(-5);
        Thread.sleep(1500);
    }

    private static void waitForTurn(String name) throws InterruptedException {
        for (int i = 0; i < 100 && !name.equals(LudoGame.getInstance().getCurrentPlayerName()); i++) Thread.sleep(100);
    }

    @Test
    public void aSixBringsAPawnOutThenBossPlaysItsTurn() throws Exception {
        LudoGame game = LudoGame.getInstance();
        LudoPlayer me = game.getCurrentPlayer();
        assertEquals("me", me.getName());
        roll(6);
        key(-7); // "roll again"
        roll(2); // the 6 is chosen first
        key('1');
        assertEquals(0, me.getPiece(0).getPosition());
        face = 1;
        key(-4); // choose the 2
        key('1');
        waitForTurn("me"); // BOSS: no six, so no move
        assertEquals(2, me.getPiece(0).getPosition());
        assertEquals("BOSS", lastRoller);
        assertEquals("me", game.getCurrentPlayerName());
        assertEquals(-1, game.getPlayers()[1].getPiece(0).getPosition());
    }

    @Test
    public void theClosedExitPromptStaysClosedWhileTheTouchedDiceRolls() throws Exception {
        key(-7); // "Do you really want to exit?"
        key(-7); // closed again
        face = 3;
        display.pointerPressed(150, 35); // the dice
        display.pointerReleased(150, 35);
        Thread.sleep(1500);
        Field exitPrompt = GameScreen.class.getDeclaredField("exitPrompt");
        exitPrompt.setAccessible(true);
        assertFalse(exitPrompt.getBoolean(canvas.getGameScreen()));
        assertEquals(3, Dice.getInstance().getLastRoll());
        waitForTurn("BOSS"); // BOSS's turn, on its own thread, ends before the next test's game starts
        waitForTurn("me");
    }

    @Test
    public void aThirdSixLosesTheTurn() throws Exception {
        LudoGame game = LudoGame.getInstance();
        roll(6);
        key(-7);
        roll(6);
        key(-7);
        roll(6);
        face = 1;
        key(-7); // "Third six score busted": BOSS rolls next
        waitForTurn("me");
        assertEquals("BOSS", lastRoller);
        assertEquals("me", game.getCurrentPlayerName());
        assertEquals(-1, game.getCurrentPlayer().getPiece(0).getPosition());
    }
}
