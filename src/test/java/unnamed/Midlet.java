package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import com.rennevan.ludo.LudoGameController;

/** The MIDlet in the headless emulator, and the keys and text a user gives it. */
final class Midlet {
    static DisplayAccess display;
    static LudoCanvas canvas;
    static LudoGameController controller;

    /** Starts LudoMIDlet on a 240x320 device and waits out both splash screens. */
    static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system", "--propertiesjad", "src/main/jad/ludo.jad", "com.rennevan.ludo.LudoMIDlet" });
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int i = 0; i < 50 && display.getCurrent() == null; i++) Thread.sleep(100);
        Thread.sleep(6500);
        canvas = (LudoCanvas) display.getCurrent();
        controller = GameUtils.midlet.getMainFrame();
    }

    static void key(int code) throws InterruptedException {
        display.keyPressed(code);
        display.keyReleased(code);
        Thread.sleep(600);
    }

    /** FIRE opens the focused field's editor; the text is typed there and OK returns to the canvas. */
    static void type(String text) throws InterruptedException {
        key(-5);
        waitFor(() -> display.getCurrent() instanceof TextBox);
        ((TextBox) display.getCurrent()).setString(text);
        controller.showScreen(canvas);
        waitFor(() -> display.getCurrent() == canvas);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }
}
