package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Displayable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts LudoMIDlet in the headless emulator and walks the main menu by keys. */
public class StartTest {
    private static DisplayAccess display;

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system", "--propertiesjad", "src/main/jad/ludo.jad", "com.rennevan.ludo.LudoMIDlet" });
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Displayable current = null;
        for (int i = 0; i < 50 && (current = display.getCurrent()) == null; i++) Thread.sleep(100);
        Thread.sleep(6500); // both splashes
    }

    private static void key(int code) throws InterruptedException {
        display.keyPressed(code);
        display.keyReleased(code);
        Thread.sleep(300);
    }

    @Test
    public void aboutOpensFromTheMainMenuAndBackReturns() throws Exception {
        LudoCanvas canvas = (LudoCanvas) display.getCurrent();
        assertFalse(canvas.isLobbyShown());
        key(-6);
        assertTrue(canvas.isLobbyShown());
        key(-7);
        assertFalse(canvas.isLobbyShown());
        assertFalse(canvas.isBoardVisible());
    }
}
