/*
 * Shows a read-only summary of one game. The constructor flattens a GameInfo into a vector of
 * strings, and paint reads that vector back by fixed positions under labels for game name, owner,
 * start date, winner and each player's name and color. The constructor also works out how many
 * rows fit, which sizes a scrollbar. Only the Back soft key reacts: it reopens the panel chosen by
 * returnState and then clears the screen's data.
 */
package unnamed;

import java.util.Vector;

import com.rennevan.ludo.GameMidlet;
import javax.microedition.lcdui.Graphics;

public final class GameInfoScreen
        implements MenuListener {

    private GameMidlet game;
    private GameCanvas canvas;
    private String title;
    private MenuBar softKeys;
    private Fonts largeFont;
    private Fonts smallFont;
    private int headerHeight;
    private int mTopPad = 8 + GameResources.createBottomBar(GameResources.screenWidth).getHeight();
    /**
     * Static, so each new GameInfoScreen overwrites the one value all instances share; it is the
     * top of the scrollbar track, the bar height + 10.
     */
    private static int listTop;
    /**
     * scrollIndex is the first row shown, visibleCount the rows that fit and hiddenCount the rows
     * beyond them; together they size the scrollbar parts.
     */
    private int scrollIndex;
    private int visibleCount;
    private int hiddenCount;
    /**
     * populateEntries fixes the layout and paint reads it by index, so the two must change
     * together.
     */
    private Vector entries;
    private GameInfo summary;
    private int returnState;

    public GameInfoScreen(GameMidlet game, GameCanvas canvas, String sTitle, GameInfo info, int returnState) {
        this.game = game;
        this.canvas = canvas;
        populateEntries(info);
        title = sTitle;
        // returnState selects the panel shown again when Back is pressed
        this.returnState = returnState;
        softKeys = new MenuBar(canvas.getWidth(), canvas.getHeight(), null, "Back");
        largeFont = Fonts.getLargeFont();
        smallFont = Fonts.getSmallFont();
        game.getNavigator().show(canvas);

        this.headerHeight = GameResources.createBottomBar(canvas.getWidth()).getHeight();
        listTop = headerHeight + 10;

        int entrySpace = smallFont.getHeight();

        int visibleHeight = canvas.getHeight() - 2 * listTop;

        // Each row takes the font height + 7 px; for example a canvas 320 px tall with a 30 px bar
        // gives listTop 40 and visibleHeight 240, and a 15 px font then fits 240 / 22 = 10 rows,
        // capped at entries.size().
        if ((visibleCount = visibleHeight / (entrySpace + 7)) >= entries.size()) {
            visibleCount = entries.size();
        }

        // Zero when every entry fits; paint draws the scrollbar only when some entries do not fit.
        hiddenCount = entries.size() - visibleCount;
        scrollIndex = 0;
    }

    /**
     * Order: name, id, token, then for status 5 the token again and the color named by createdAt,
     * then a name and color pair per player; 2 players give 7 entries, or 9 with status 5.
     */
    private void populateEntries(GameInfo info) {
        summary = info;

        entries = new Vector();
        entries.addElement(info.gameName);
        entries.addElement(info.gameId);
        entries.addElement(info.token);
        if (info.status == 5) {
            entries.addElement(info.token);
            // Integer.parseInt throws NumberFormatException when createdAt is not a decimal
            // integer, and that aborts construction.
            int starti = Integer.parseInt(info.createdAt);
            entries.addElement(GameSession.getInstance().getColorName(starti));
        }

        for (int i = 0; i < info.players.length; i++) {
            entries.addElement(info.players[i].getName());
            int colori = info.players[i].getColorIndex();
            entries.addElement(GameSession.getInstance().getColorName(colori));
        }
    }

    public final void paint(Graphics g) {
        // Clips all drawing to the area below the bar height; the clip is set back to the full
        // canvas at the end of paint.
        g.setClip(0, GameResources.createBottomBar(GameResources.screenWidth).getHeight(), canvas.getWidth(), canvas.getHeight() - GameResources.createBottomBar(GameResources.screenWidth).getHeight());

        int commandY = softKeys.getY();
        g.setColor(0xEFEFEF);
        g.fillRect(0, commandY,
                GameResources.screenWidth,
                GameResources.screenHeight);

        softKeys.paint(g, 0, 0);

        // Draw Topic.
        if (canvas.getHeight() > 250) {
            Fonts.getSmallFont().setColor(0x000000);
            Fonts.getSmallFont().drawString(title, 4, 4, g);
        } else {
            Fonts.getLargeFont().setColor(0x000000);
            Fonts.getLargeFont().drawString(title, 4, 6, g);
        }

        if (visibleCount != entries.size()) {
            //vertical scrollbar
            int sheight = (canvas.getHeight() - headerHeight - listTop) / entries.size();

            int stop = listTop;
            // Draw upper area.
            g.setColor(0xffffff);
            // The upper area is sheight * scrollIndex tall, so it has no height while scrollIndex
            // is 0.
            g.fillRect(canvas.getWidth() - 5, stop, 4, sheight * scrollIndex);

            // Draw upper part of the selection area.
            stop += sheight * scrollIndex;
            g.setColor(0xA69A59);
            g.fillRect(canvas.getWidth() - 6, stop, 5, sheight * visibleCount);

            // Draw lower area.
            stop += sheight * visibleCount;
            g.setColor(0xffffff);
            g.fillRect(canvas.getWidth() - 5, stop, 4, sheight * (entries.size() - visibleCount));

            // Fill stop to the edge.
            if (hiddenCount == 0) {
                g.setColor(0xA69A59);
                g.fillRect(canvas.getWidth() - 6, stop, 5, canvas.getHeight() - headerHeight - 5 - stop);
            }

            // Draw scroll lines and arrows.
            g.setColor(0xA69A59);
            g.drawLine(canvas.getWidth() - 6, listTop, canvas.getWidth() - 6, canvas.getHeight() - headerHeight - 7);
            g.drawLine(canvas.getWidth() - 1, listTop, canvas.getWidth() - 1, canvas.getHeight() - headerHeight - 7);
            g.fillTriangle(canvas.getWidth() - 3, listTop - 3,
                    canvas.getWidth() - 6, listTop,
                    canvas.getWidth() - 1, listTop);

            g.fillTriangle(canvas.getWidth() - 6, canvas.getHeight() - headerHeight - 7,
                    canvas.getWidth() - 1, canvas.getHeight() - headerHeight - 7,
                    canvas.getWidth() - 3, canvas.getHeight() - headerHeight - 1);
        }

        // Rows start 8 px below the bar and each moves down by the small font height + 7, the same
        // pitch the constructor used for visibleCount; values are drawn 3 px lower than their
        // labels.
        int y = mTopPad;
        largeFont.setColor(0x000000);
        smallFont.setColor(0x000000);
        largeFont.setColor(0x000000);
        String tmpStr = "Game Name: ";
        smallFont.drawString(tmpStr, 5, y, g);
        // The value starts where the label ends, at x 5 plus the label width.
        largeFont.drawString((String) entries.elementAt(0), 5 + smallFont.stringWidth(tmpStr), y + 3, g);
        y += smallFont.getHeight() + 7;

        tmpStr = "Owner: ";
        smallFont.drawString(tmpStr, 5, y, g);
        largeFont.drawString((String) entries.elementAt(1), 5 + smallFont.stringWidth(tmpStr), y + 3, g);
        y += smallFont.getHeight() + 7;

        tmpStr = "Start Date: ";
        smallFont.drawString(tmpStr, 5, y, g);
        String date = (String) entries.elementAt(2);
        largeFont.drawString(date, 5 + smallFont.stringWidth(tmpStr), y + 3, g);
        y += smallFont.getHeight() + 7;

        // Index of the last fixed entry; each read increments it first, so the first read uses
        // index 3.
        int startPlayerIndex = 2;

        int playerCount = summary.players.length;
        tmpStr = "Total Players: ";
        smallFont.drawString(tmpStr, 5, y, g);
        largeFont.drawString("" + playerCount, 5 + smallFont.stringWidth(tmpStr), y + 3, g);
        y += smallFont.getHeight() + 7;

        // With status 5 the winner and color rows read indexes 3 and 4 and players start at 5;
        // otherwise players start at 3. The Winner row shows the repeated token entry.
        if (summary.status == 5) {
            tmpStr = "Winner: ";
            smallFont.drawString(tmpStr, 5, y, g);
            String owner = (String) entries.elementAt(++startPlayerIndex);
            largeFont.drawString(owner, 5 + smallFont.stringWidth(tmpStr), y + 3, g);
            y += smallFont.getHeight() + 7;

            tmpStr = "Color: ";
            smallFont.drawString(tmpStr, 5, y, g);
            owner = (String) entries.elementAt(++startPlayerIndex);
            largeFont.drawString(owner, 5 + smallFont.stringWidth(tmpStr), y + 3, g);
            y += smallFont.getHeight() + 7;
        }
        // Two entries are read per player, matching the pairs that populateEntries adds.
        for (int i = 0; i < playerCount; i++) {
            tmpStr = "Player Name: ";
            smallFont.drawString(tmpStr, 5, y, g);
            String currentPlayer = (String) entries.elementAt(++startPlayerIndex);
            largeFont.drawString(currentPlayer, 5 + smallFont.stringWidth(tmpStr), y + 3, g);
            y += smallFont.getHeight() + 7;

            // the color value is aligned with the player name value
            smallFont.drawString("Color: ", 5, y, g);
            currentPlayer = (String) entries.elementAt(++startPlayerIndex);
            largeFont.drawString(currentPlayer, 5 + smallFont.stringWidth(tmpStr), y + 3, g);
            y += smallFont.getHeight() + 7;
        }

        // The bar is laid out again from the canvas height on every paint, and the navigator is
        // painted after it, so it draws on top.
        softKeys.layout(canvas.getHeight());
        softKeys.paint(g);

        game.getNavigator().paint(g);

        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    /**
     * Clears game, title and entries, so this instance must not be painted again.
     */
    public final void reset() {
        game = null;
        title = null;
        entries = null;
    }

    public final void keyPressed(int key) {
    }

    public final void setMode(int mode) {
    }

    public final void pointerPressed(int x, int y) {
        // Taps above the bar line are ignored, and any tap below it returns after the Back test.
        int commandY = canvas.getHeight() - GameResources.createBottomBar(canvas.getWidth()).getHeight();
        if (y > commandY) {
            // Back Command.
            if (x > 5 * GameResources.screenWidth / 6) {
                softKeys.pressed = true;
                canvas.hideAllPanels();
                // 3 reopens closed games, 2 my games and 1 the dashboard; any other value leaves
                // every panel hidden.
                if (returnState == 3) {
                    canvas.setShowClosedGames(true);
                } else if (returnState == 2) {
                    canvas.setShowMyGames(true);
                } else if (returnState == 1) {
                    canvas.setShowDashBoard(true);
                }
                canvas.refreshScreen();
                // reset drops the references, and the two gc calls then ask for a collection.
                reset();
                System.gc();
                Runtime.getRuntime().gc();
            }
            return;
        }
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }
}
