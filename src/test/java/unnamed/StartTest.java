package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Starts LudoMIDlet in the headless emulator and walks the main menu by keys. */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Midlet.start();
    }

    @Test
    public void aboutOpensFromTheMainMenuAndBackReturns() throws Exception {
        assertFalse(canvas.isLobbyShown());
        key(-6);
        assertTrue(canvas.isLobbyShown());
        key(-7);
        assertFalse(canvas.isLobbyShown());
        assertFalse(canvas.isBoardVisible());
    }
}
