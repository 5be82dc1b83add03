package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of LudoGame, Player2 and Pawn, on the emulator's lcdui (LogForm needs it). */
public class RulesTest {

    @BeforeClass
    public static void boot() throws Exception {
        org.microemu.app.Headless.main(new String[] { "--rms", "memory" });
    }

    private static LudoGame newGame() {
        LudoGame.resetInstance();
        LudoGame game = LudoGame.getInstance();
        game.addPlayer(0, "me", true);
        game.addAiPlayer(2, "BOSS");
        return game;
    }

    @Test
    public void onlyASixLeavesTheYard() {
        LudoGame game = newGame();
        for (int roll = 1; roll <= 5; roll++) {
            game.applyRoll(roll);
            for (int i = 0; i < 4; i++) assertFalse(game.getCurrentPiece().getPiece(i).isActive());
        }
        game.applyRoll(6);
        assertTrue(game.getCurrentPiece().getPiece(0).isActive());
        assertFalse(game.getCurrentPiece().getPiece(1).isActive());
        game.getCurrentPiece().movePiece(0, 6);
        assertEquals(0, game.getCurrentPiece().getPiece(0).getPosition());
    }
}
