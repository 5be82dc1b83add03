/*
 * Holds application-wide static state: the server endpoint, the version string, the screen size,
 * status and error text, a flow-state code and a retry counter. It also holds a lazily created
 * SaveGame and a shared RecordStoreManager. Its image helpers load resources, returning null on
 * failure, and build the top and bottom bars by tiling a strip across a given width. The bar
 * height is measured once from a bottom bar of screenWidth and then cached, so screenWidth must be
 * set before the first call.
 */
package unnamed;

import com.rennevan.ludo.LudoMIDlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameResources {

    public static String serverUrl = "http://wap.boardgame.example/app/servlet/DispatchServlet";
    public static String gameVersion = "6";
    public static int screenWidth;
    public static int screenHeight;
    public static String statusText = "";
    public static String lastError = "";
    /**
     * Created on first use by getNetworkManager and then reused.
     */
    private static SaveGame networkManager = null;
    public static RecordStoreManager recordStore;
    public static LudoMIDlet midlet;
    public static boolean skipDelay;
    private static int flowState;
    public static int retryCount;
    /**
     * Zero means not yet measured; getBarHeight fills it on first use.
     */
    private static int barHeight;

    static {
        // -1 marks the screen size as unknown until other code assigns it.
        screenWidth = -1;
        screenHeight = -1;
        recordStore = new RecordStoreManager();
        skipDelay = false;
        flowState = 1;
        retryCount = 0;
        barHeight = 0;
    }

    public static int getFlowState() {
        return flowState;
    }

    public static void resetFlowState(int targetState) {
        flowState = targetState;
    }

    // Method Names:getStateName
    // Parameters  :type int
    // Description :1=Initiated, 2=Inprogress, 3=Saved, 4=Resumed,
    //              5=Completed, 6=Terminated; any other code gives ""
    // Return value :String of state
    public static String getStateName(int statusCode) {
        String stateName = "";

        switch (statusCode) {
            case 1:
                stateName = "Initiated";
                break;
            case 2:
                stateName = "Inprogress";
                break;
            case 3:
                stateName = "Saved";
                break;
            case 4:
                stateName = "Resumed";
                break;
            case 5:
                stateName = "Completed";
                break;
            case 6:
                stateName = "Terminated";
                break;
        }

        return stateName;
    }

    public static Image loadImage(String path) {
        try {
            Image image = Image.createImage(path);
            return image;
        } catch (IOException e) {
            e.printStackTrace();
            // Callers get null when the resource is missing or unreadable, so they must check for
            // it before using the image.
            return null;
        }
    }

    public static Image createTopBar(int width) {
        Image topBarTile = loadImage("/top_bar.jpg");
        return tileImage(width, topBarTile);
    }

    public static Image createBottomBar(int width) {
        Image bottomBarTile = loadImage("/bottom_bar.jpg");
        return tileImage(width, bottomBarTile);
    }

    private static Image tileImage(int width, Image tile) {
        // The result is exactly width wide and as tall as one tile.
        Image tiledImage = Image.createImage(width, tile.getHeight());
        Graphics g = tiledImage.getGraphics();

        // Tiles repeat left to right until they cover the width. With width 240 and a 100-pixel
        // tile, tiles go at x = 0, 100 and 200, and the last one is clipped by the image edge.
        for (int x = 0; x < width; x += tile.getWidth()) {
            // 20 is Graphics.TOP | Graphics.LEFT, so x and y are the tile's top-left corner.
            g.drawImage(tile, x, 0, 20);
        }

        return tiledImage;
    }

    public static SaveGame getNetworkManager() {
        if (networkManager == null) {
            networkManager = new SaveGame();
        }

        return networkManager;
    }

    public static int getBarHeight() {
        // The first call builds a full bottom bar only to read its height. A screenWidth still at
        // -1 would make Image.createImage throw IllegalArgumentException.
        if (barHeight == 0) {
            barHeight = createBottomBar(screenWidth).getHeight();
        }

        return barHeight;
    }
}
