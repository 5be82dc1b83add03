/*
 * Holds application-wide static state and helpers: the multiplayer mode read by the Bluetooth
 * server, the screen size, a lazily made settings store, the MIDlet reference, and image routines
 * that load resources and tile them into bars. performPlatformRequest hands a URL to the platform
 * and then exits the app, whatever the outcome.
 */
package unnamed;

import com.rennevan.ludo.LudoGameController;
import com.rennevan.ludo.LudoMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameUtils {
    public static String serverUrl = "http://wap.game-server.example/game/servlet/DispatchServlet";
    public static String protocolVersion = "6";
    /**
     * Both stay -1 until set elsewhere; getBarHeight and the bar builders need a positive width.
     */
    public static int screenWidth = -1;
    public static int screenHeight = -1;
    public static String lastMessage = "";
    public static String pendingUrl = "";
    private static SaveManager settingsInstance = null;
    public static StateHolder state = new StateHolder();
    public static LudoMIDlet midlet;
    public static boolean exitAfterDispatch = false;
    /**
     * Starts at 1; startNewGame sets 1, and mode 2 makes BluetoothServer refuse new players.
     */
    private static int mode = 1;
    public static int sessionCount = 0;
    private static int barHeightCache = 0;

    public static int getMode() {
        return mode;
    }

    public static void setMode(int m) {
        mode = m;
    }

    /**
     * Maps codes 1 to 6 to state names; any other code gives an empty string.
     */
    public static String describeState(int code) {
        String str = "";
        switch (code) {
            case 1:
                str = "Initiated";
                break;
            case 2:
                str = "Inprogress";
                break;
            case 3:
                str = "Saved";
                break;
            case 4:
                str = "Resumed";
                break;
            case 5:
                str = "Completed";
                break;
            case 6:
                str = "Terminated";
                break;
        }
        return str;
    }

    /**
     * Returns null when the resource can't be read, after printing the stack trace.
     */
    public static Image loadImage(String resourcePath) {
        try {
            return Image.createImage(resourcePath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Image createTopBar(int width) {
        Image src = loadImage("/top_bar.jpg");
        return tileImage(width, src);
    }

    public static Image createBottomBar(int width) {
        Image src = loadImage("/bottom_bar.jpg");
        return tileImage(width, src);
    }

    /**
     * Draws src left to right in steps of its width until x reaches totalWidth; the last copy is
     * cut off at the image edge. Example: width 240 with a 50-pixel tile draws at 0, 50, 100, 150
     * and 200. The result is as tall as src.
     */
    public static Image tileImage(int totalWidth, Image src) {
        Image result = Image.createImage(totalWidth, src.getHeight());
        Graphics g = result.getGraphics();
        int x = 0;
        while (x < totalWidth) {
            g.drawImage(src, x, 0, Graphics.TOP | Graphics.LEFT);
            x += src.getWidth();
        }
        return result;
    }

    /**
     * Builds a 213-wide bar: the left cap, the center tiled, then the cap mirrored
     * and anchored TOP | RIGHT at x 213.
     */
    public static Image createBar(int totalWidth, Image left, Image center) {
        Image result = Image.createImage(213, center.getHeight());
        Graphics g = result.getGraphics();
        int leftWidth = left.getWidth();
        g.drawImage(left, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Example: a 20-pixel cap and a 30-pixel center draw the center at 20, 50, up to 170; 200
        // fails the test against 193, and the mirrored cap drawn last covers 193 to 213.
        int x = leftWidth;
        while (x < 213 - leftWidth) {
            g.drawImage(center, x, 0, Graphics.TOP | Graphics.LEFT);
            x += center.getWidth();
        }
        Image flipped = Image.createImage(left, 0, 0, left.getWidth(), left.getHeight(), Sprite.TRANS_MIRROR);
        g.drawImage(flipped, 213, 0, Graphics.TOP | Graphics.RIGHT);
        return result;
    }

    public static SaveManager getSettings() {
        if (settingsInstance == null) {
            settingsInstance = new SaveManager();
        }
        return settingsInstance;
    }

    /**
     * Computed once, with 0 meaning not yet. screenWidth is passed as the image width, so it
     * must be positive before the first call.
     */
    public static int getBarHeight() {
        if (barHeightCache == 0) {
            barHeightCache = createBottomBar(screenWidth).getHeight();
        }
        return barHeightCache;
    }

    /**
     * Any exception from the request is swallowed, and the finally block exits the app whether or
     * not the request worked.
     */
    public static void performPlatformRequest(String url) {
        try {
            LudoMIDlet.performPlateformRequest(url);
        } catch (Exception e) {
        } finally {
            midlet.getMainFrame();
            LudoGameController.exitApp();
        }
    }

    public static String getMidletVersion() {
        // Reads the MIDlet-Version attribute; midlet must be set before the call.
        return midlet.getAppProperty("MIDlet-Version");
    }
}
