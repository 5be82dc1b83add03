/*
 * Boots the MIDlet once for the class and walks its menus by key codes: About opening and closing,
 * a popup, the help screen after scrolling its picture, and taps on the Bluetooth menu's title.
 * All tests share the running MIDlet, so each backs out with keys to where the next one starts.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Midlet.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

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

    @Test
    public void aPopupNamingAPlayerWithACharacterTheFontLacksIsShown() throws Exception {
        // The player name holds "#", and the popup must still show and close with key(-6).
        controller.showPopup("", "Another player bob#2 wants to join game");
        assertTrue(canvas.isMessageShownFlag());
        key(-6);
        assertFalse(canvas.isMessageShownFlag());
    }

    @Test
    public void helpTextReturnsFromItsTopAfterThePictureWasScrolled() throws Exception {
        key(-1); // the menu wraps to Help
        key(-5);
        // Scrolls the help text, then key(-6) switches to the picture, which is scrolled too
        // before switching back.
        for (int i = 0; i < 6; i++) key(-2);
        key(-6); // the picture
        key(-2);
        key(-2);
        key(-6); // the text again
        Field firstLine = HelpScreen.class.getDeclaredField("firstLine");
        firstLine.setAccessible(true);
        // Switching back to the text starts it from its first line, and painting onto an offscreen
        // 240x320 image must not throw in that state.
        assertEquals(0, firstLine.getInt(canvas.getHelpScreen()));
        canvas.paint(Image.createImage(240, 320).getGraphics());
        key(-7);
        assertFalse(canvas.isBoardVisible());
    }

    @Test
    public void tapsOnTheBluetoothMenuTitleSelectNothing() throws Exception {
        for (int i = 0; i < 3; i++) key(-2);     // "Bluetooth Game"
        key(-5);
        type("alice");
        key(-6);
        key(-5);                                  // Login: the name is enough
        waitFor(() -> canvas.isReplayVisible());
        for (int i = 0; i < 2; i++) {             // the title bar, above the first row
            display.pointerPressed(120, 2);
            display.pointerReleased(120, 2);
        }
        key(-2);
        Field selected = BluetoothMenuScreen.class.getDeclaredField("selectedIndex");
        selected.setAccessible(true);
        assertEquals(1, selected.getInt(canvas.getBluetoothMenu()));
        key(-7);
        // Undoes the three key(-2) steps so the main menu highlight is back on its first entry.
        for (int i = 0; i < 3; i++) key(-1);
    }
}
