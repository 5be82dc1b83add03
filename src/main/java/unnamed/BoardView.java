/*
 * Draws the Ludo board and what sits on it: background, dice face, pawns with number and flag
 * badges, score boxes, turn arrow, player tag, finish spots and message dialogs. One lazily
 * created instance loads all images and reads pawn screen coordinates from /pawnPositions.txt into
 * track, home and yard tables, and getPawnPosition maps a Pawn's track index and position onto
 * those tables. Finish coordinates are filled by drawColorPicker, so it has to run before pawns at
 * position 57 are drawn. drawScores and drawTurnArrow use the score x positions that layoutScores
 * sets.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardView {

    /**
     * Indexed by the option argument of drawMessageDialog; the slot for each image follows the
     * assignments in loadImages.
     */
    private Image alertIcons[] = new Image[9];
    /**
     * Dice placement and size are set once by the constructor and read statically elsewhere; they
     * stay -1 until then.
     */
    public static int diceX = -1;
    public static int diceY = -1;
    public static int diceWidth = -1;
    public static int diceHeight = -1;
    /**
     * Screen coordinates (x, y) of the 52 track squares, filled from entries 0-51 of the positions
     * file.
     */
    private int[][] trackPositions = new int[52][2];
    /**
     * Home-column coordinates from file entries 52-71; getPawnPosition gives each colour a block
     * of 5.
     */
    private int[][] homePositions = new int[20][2];
    /**
     * Yard coordinates from file entries 72 onward, 4 per colour, indexed pawnNumber + 4 *
     * colorIndex.
     */
    private int[][] yardPositions = new int[16][2];
    /**
     * Not read from the file: drawColorPicker fills these from where it draws its four spots.
     */
    private int[][] finishPositions = new int[4][2];
    private Image avatarImage;
    private Image yellowSpotImage;
    private Image blueSpotImage;
    private Image redSpotImage;
    private Image greenSpotImage;
    private Image flagImage;
    private Image boardBackground;
    private Image yellowPawnImage;
    private Image greenPawnImage;
    private Image bluePawnImage;
    private Image redPawnImage;
    private Image arrowImage;
    private Image[] diceImages = new Image[6];
    /**
     * Badge images for pawns 1-4; getNumberImageSize also measures them.
     */
    public Image[] numberImages = new Image[4];
    /**
     * Left edges of the three score boxes, computed by layoutScores.
     */
    public int score1X;
    public int score2X;
    public int score3X;
    /**
     * Static so drawPlayerTag can use it without an instance; it is set only once the constructor
     * or drawMessageDialog has run.
     */
    private static BitmapFont textRenderer;  
    private static BoardView instance = null;
    private static Image dialogBackground = null;

    /**
     * Loading order matters: loadImages must fill diceImages before the dice size is read from
     * face three. Any exception thrown here is printed, and getInstance still keeps the partly
     * built instance.
     */
    private BoardView() {
        try {
            // Preload fonts
            textRenderer = BitmapFont.getSmallBold();
            textRenderer.setRow(0);
            BitmapFont.getLargeBold();

            loadImages();
            
            loadPositions();
            
            diceX = 140;
            diceY = 25;

            diceWidth = diceImages[2].getWidth();
            diceHeight = diceImages[2].getHeight();


        } catch (Exception e) {
           e.printStackTrace();
        }
    }

  
    /**
     * Not synchronized; the first caller pays for loading every image and the positions file.
     */
    public static BoardView getInstance() {
        if (instance == null) {
            instance = new BoardView();
        }
        return instance;
    }

  
    /**
     * All images share one try block, so the first failed load leaves that image and every later
     * one null and returns false; the constructor ignores the result.
     */
    private boolean loadImages() {
        boolean bRet = true;
        try {

            avatarImage = Image.createImage("/avatar/avatar.png");
            yellowSpotImage = Image.createImage("/avatar/yellow_spot.jpg");
            blueSpotImage = Image.createImage("/avatar/blue_spot.jpg");
            redSpotImage = Image.createImage("/avatar/red_spot.jpg");
            greenSpotImage = Image.createImage("/avatar/green_spot.jpg");
            arrowImage = Image.createImage("/arrow.png");
            boardBackground = Image.createImage("/board_bg.jpg");
            bluePawnImage = Image.createImage("/pawnblue.png");
            greenPawnImage = Image.createImage("/pawngreen.png");
            redPawnImage = Image.createImage("/pawnred.png");
            yellowPawnImage = Image.createImage("/pawnyellow.png");
            flagImage = Image.createImage("/flag.png");            
            numberImages[0] = Image.createImage("/1.png");
            numberImages[1] = Image.createImage("/2.png");
            numberImages[2] = Image.createImage("/3.png");
            numberImages[3] = Image.createImage("/4.png");

            diceImages[0] = Image.createImage("/diceone.png");
            diceImages[1] = Image.createImage("/dicetwo.png");
            diceImages[2] = Image.createImage("/dicethree.png");
            diceImages[3] = Image.createImage("/dicefour.png");
            diceImages[4] = Image.createImage("/dicefive.png");
            diceImages[5] = Image.createImage("/dicesix.png");

            Image.createImage("/sixCongrats.png");

            alertIcons[0] = Image.createImage("/alerts/congratulation.png");
            alertIcons[1] = Image.createImage("/alerts/oops.png");
            alertIcons[2] = Image.createImage("/alerts/capture.png");
            alertIcons[3] = Image.createImage("/alerts/destination.png");
            alertIcons[4] = Image.createImage("/alerts/exit.png");
            alertIcons[5] = Image.createImage("/alerts/kickout.png");
            alertIcons[7] = Image.createImage("/alerts/user_left.png");
            alertIcons[6] = Image.createImage("/alerts/game_closed.png");
            alertIcons[8] = Image.createImage("/alerts/login_error.png");

        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    public final void drawBackground(Graphics g) {
        
        // Clears the clip area to white, then draws the board from y=22, leaving the top strip for
        // tags and scores.
        g.setColor(255,255,255);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        g.drawImage(boardBackground, 0, 22, g.LEFT | g.TOP);
        
    }

    public final void drawDice(Graphics g, int value) {
        // Value 0 shows face one; values 1-6 pick diceImages[value-1], so 6 shows diceImages[5].
        if(value == 0) {
            g.drawImage(diceImages[0], diceX, diceY, g.LEFT | g.TOP);
        }else
        {
            g.drawImage(diceImages[value-1], diceX, diceY, g.LEFT | g.TOP);
        }
    }

    /**
     * Colour index 0-3 selects yellow, blue, red or green pawns. Pawns go from index 3 down to 0
     * and positions records squares already drawn for this player, so a later pawn on the same
     * square (other than -1 and 57) is drawn 3 pixels up-left, with its badge at (-17, -28)
     * instead of (-5, -25).
     */
    private void drawPlayerPawns(Graphics g, LudoPlayer player) {
        Image pawn = null;

        int pawnColor = player.getColorIndex();
        switch (pawnColor) {
            case 0:
                pawn = yellowPawnImage;
                break;
            case 1:
                pawn = bluePawnImage;
                break;
            case 2:
                pawn = redPawnImage;
                break;
            case 3:
                pawn = greenPawnImage;
                break;
        }

        Vector positions = new Vector(4);
        for (int j = 3; j >= 0; j--) {
            int pos = player.getPiece(j).getPosition();
            int pawnPos[] = getPawnPosition(player.getPiece(j));
            int iconPos[] = new int[2];
            // A (-1, -1) position means a finished pawn of a colour that is not current; such
            // pawns, and every pawn of a player whose win rank is 2, are skipped.
            if (pawnPos[0] != -1 && pawnPos[1] != -1 && player.getWinRank() != 2) {
                // Vector.contains compares Integer values with equals, so a match is found even
                // though each Integer is a new object.
                if (positions.contains(new Integer(pos)) && pos != -1 && pos!=57) {
                    g.drawImage(pawn, pawnPos[0]-3, pawnPos[1]-3, g.LEFT |
                            g.TOP);
                    // Position of the pawn number
                    if (player.getPiece(j).isActive()) {
                        iconPos[0] = pawnPos[0] - 17;
                        iconPos[1] = pawnPos[1] - 28;
                    }

                } else {
                    positions.addElement(new Integer(pos));
                    g.drawImage(pawn, pawnPos[0], pawnPos[1], g.LEFT |
                            g.TOP);
                    if (player.getPiece(j).isActive()) {
                        iconPos[0] = pawnPos[0] - 5;
                        iconPos[1] = pawnPos[1] - 25;
                    }
                }

                // iconPos stays (0, 0) for inactive pawns, but it is used only when the pawn is
                // active.
                if (player.getPiece(j).isActive()) {
                    g.drawImage(numberImages[j], iconPos[0], iconPos[1], g.LEFT |
                            g.TOP);    // Left Top
                }
 


                // Waiting pawns get a flag at the same offset as an unstacked badge.
                if (player.getPiece(j).isWaiting()) {
                    g.drawImage(flagImage, pawnPos[0]-5, pawnPos[1] - 25, g.LEFT |
                            g.TOP);        // Left Top
                }
            }
        }
    }

       /**
        * Needs layoutScores first, or all boxes sit at x=0. Each call blanks three 12x14 boxes and
        * draws scores[1], scores[2] and scores[3]; scores[0] is never drawn and a zero leaves its
        * box empty.
        */
       public final void drawScores(Graphics g, int[] scores) {

        g.setColor(255,255,255);

        g.fillRect(score1X, 3, 12, 14);
        g.fillRect(score2X, 3, 12, 14);
        g.fillRect(score3X, 3, 12, 14);

        g.setColor(0,0,0);

        if (scores[1] != 0) {
            textRenderer.drawString(scores[1] + "", score1X + 3, 5, g);
        }
        if (scores[2] != 0) {
            textRenderer.drawString(scores[2] + "", score2X + 3, 5, g);
        }
        if (scores[3] != 0) {
            textRenderer.drawString(scores[3] + "", score3X + 3, 5, g);
        }
    }

     /**
      * Needs textRenderer, so getInstance must have run first. Draws an 11x11 square in the colour
      * for index 0-3 and the name beside it, cut to 7 characters plus a dot: "Blueberry" becomes
      * "Blueber.".
      */
     public static void drawPlayerTag(Graphics g, String name,
                                     int colorIndex) {
        int color = -1;
        textRenderer.setRow(0);
        switch (colorIndex) {
            case 0:
                color = 0xffff00;
                break;
            case 1:
                color = 0x0000ff;
                break;
            case 2:
                color = 0xff0000;
                break;
            case 3:
                color = 0x00ff00;
                break;
        }

        g.setColor(color);
        g.fillRect(2, 4, 11, 11);

        String nameText = name;
        if (name.length() > 7) {
            nameText = name.substring(0, 7) + ".";
        }

        textRenderer.drawString(nameText, 15, 5, g);
    }

    /**
     * Puts the first box 10 pixels past the tag's text width and the next two every 15 pixels; a
     * tag 40 wide gives 50, 65 and 80.
     */
    public final void layoutScores(String tag) {
        score1X = 10 + textRenderer.stringWidth(tag);
        score2X = score1X + 15;
        score3X = score2X + 15;
    }

    /**
     * pos 1-3 picks a score box, and any other value falls back to the first box. The arrow sits 2
     * pixels in from the box's left edge at y=16.
     */
    public final void drawTurnArrow(Graphics g, int pos) {
        int xtrange = score1X + 2;
        switch (pos) {
            case 1:
                xtrange = score1X + 2;
                break;
            case 2:
                xtrange = score2X + 2;
                break;
            case 3:
                xtrange = score3X + 2;
                break;
        }
        g.drawImage(arrowImage, xtrange, 16,
                    g.LEFT | g.TOP);
        
    }

    /**
     * Each line must hold a two-digit index at columns 0-1, x at columns 3-5 and y at 7-9, e.g.
     * "53 120 045" sets homePositions[1] to (120, 45). Indexes 0-51 go to the track, 52-71 to home
     * and 72 upward to the yard.
     */
    private void loadPositions() throws IOException {
        int idx = 0;
        boolean commented = false;

        InputStream in = getClass().getResourceAsStream("/pawnPositions.txt");

        StringBuffer line = new StringBuffer();
        int c;
        // Lines are parsed only when '\n' arrives, so text after the last newline is never stored.
        while ((c = in.read()) != -1) {
            if ((char) c == '\n') {
                // A '#' anywhere marks the whole line, so its characters, including those before
                // the '#', are dropped at the newline.
                if (commented == true) {
                    commented = false;
                    line.delete(0, line.length());
                    continue;
                }

                String lineStr = line.toString();
                line.delete(0, line.length());

                idx = Integer.parseInt(lineStr.substring(0, 2));

                int xs = Integer.parseInt(lineStr.substring(3, 6));
                int ys = Integer.parseInt(lineStr.substring(7, 10));

                if (idx >= 52 && idx < 72) {
                    homePositions[idx - 52][0] = xs;
                    homePositions[idx - 52][1] = ys;
                } else if (idx >= 72) {
                    yardPositions[idx - 52 - 20][0] = xs;
                    yardPositions[idx - 52 - 20][1] = ys;
                } else {
                    trackPositions[idx][0] = xs;
                    trackPositions[idx][1] = ys;
                }
            } else if ((char) c == '#') {
                commented = true;
            } else {
                line.append((char) c);
            }
        }
        in.close();
    }

    /**
     * Uses face three, the same image the constructor measures for diceHeight.
     */
    public final int getDiceHeight() {
        return diceImages[2].getHeight();
    }

    /**
     * Yard pawns (track index -1) use slot pawnNumber + 4 * colour, e.g. colour 2, pawn 3 gives
     * slot 11. Position 57 uses finishPositions only for the current colour and returns (-1, -1)
     * otherwise. Positions above 50 use home entry pos - 52 + 5 * colour, so colour 1 at 53 gives
     * entry 6. Every other pawn is placed by its track index, not its position.
     */
    public final int[] getPawnPosition(Pawn pawn) {
                int[] ret = new int[2];

        LudoPlayer player = pawn.getPlayer();
        int idx = pawn.getTrackIndex();
        int pos = pawn.getPosition();
        int pawnNumber = pawn.getPawnIndex();
        int offset = 5 * player.getColorIndex();

        if (idx == -1) {
            // Yard positions
            ret[0] = yardPositions[pawnNumber + (player.getColorIndex() << 2)][0];
            ret[1] = yardPositions[pawnNumber + (player.getColorIndex() << 2)][1];
        } else {

            if (pos == 57) {
                if (player.getColorIndex() == LudoGame.getInstance().getCurrentColor()) {
                    ret[0] = finishPositions[pawnNumber][0];
                    ret[1] = finishPositions[pawnNumber][1];
                } else {
                    ret[0] = -1;
                    ret[1] = -1;
                }
            } else {
                if (pos > 50) {
                    ret[0] = homePositions[pos - 52 + offset][0];
                    ret[1] = homePositions[pos - 52 + offset][1];

                } else {
                    ret[0] = trackPositions[idx][0];
                    ret[1] = trackPositions[idx][1];
                }
            }
        }


        return ret;
    }

    public final int[] getNumberImageSize() {
                int[] ret = new int[2];

        ret[0] = numberImages[2].getWidth();
        ret[1] = numberImages[2].getHeight();

        return ret;
    }

    /**
     * Draws every other player first and the player whose name matches the game's current player
     * name (ignoring case) last, so that player's pawns appear on top.
     */
    public final void drawPlayers(Graphics g, LudoPlayer[] pieces) {
        LudoPlayer currentPlayer = null;
        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i] != null) {
                if (pieces[i].getName().equalsIgnoreCase(LudoGame.getInstance()
                        .getCurrentPlayerName())) {
                    currentPlayer = pieces[i];
                } else {
                    drawPlayerPawns(g, pieces[i]);
                }
            }
        }
        drawPlayerPawns(g, currentPlayer);
    }

    /**
     * Same layering as drawPlayers, but the player named "PLAYER1" is always drawn last.
     */
    public final void drawPlayersFromPlayer1(Graphics g, LudoPlayer[] pieces) {
        LudoPlayer currentPlayer = null;
        for (int i = 0; i < pieces.length; i++) {
            if (pieces[i] != null) {
                if (pieces[i].getName().equalsIgnoreCase("PLAYER1")) {
                    currentPlayer = pieces[i];
                } else {
                    drawPlayerPawns(g, pieces[i]);
                }
            }
        }
        drawPlayerPawns(g, currentPlayer);
    }
    /**
     * Draws four spots in the colour of defaultCol, starting 20 pixels plus the avatar width from
     * the left, and stores each spot's x + 2 and a y just above it in finishPositions for pawns at
     * position 57. Boards taller than 200 start 15 below startY; shorter ones use y=26 and an x 10
     * pixels smaller.
     */
    public final void drawColorPicker(Graphics g, int defaultCol,
                                      int startY) {
        int startX = 10 + avatarImage.getWidth() + 10;
        int counter = 0;
        Image image = null;

        if (boardBackground.getHeight() > 200) {
            startY = startY + 15;
        } else {
            startY = 26;
            startX = startX - 10;
        }

        if (boardBackground.getWidth() > 300) {
            startX = startX - 12;
        }

        switch (defaultCol) {
            case 0:
                image = yellowSpotImage;
                break;
            case 1:
                image = blueSpotImage;
                break;
            case 2:
                image = redSpotImage;
                break;
            case 3:
                image = greenSpotImage;
                break;
        }
        for (counter = 0; counter < 4; counter++) {
            g.drawImage(image, startX, startY,
                        g.LEFT | g.TOP);  
            finishPositions[counter][0] = startX + 2;
            if (boardBackground.getHeight() > 200) {
                finishPositions[counter][1] = startY - image.getHeight() +
                        1;
            } else {
                finishPositions[counter][1] = startY - image.getHeight() +
                        5;
            }

            // Spots step right by their width plus 5; on boards wider than 300 the row wraps after
            // the second spot, back two spots and down 26, giving a 2x2 grid.
            startX = startX + image.getWidth() + 5;

            if (boardBackground.getWidth() > 300) {
                if (counter == 1) {
                    startX = startX - ((image.getWidth() + 5) * 2);
                    startY = startY + 26;
                }
            }
        }
    }

     /**
      * The background bar is built on the first call and kept in a static field for every later
      * dialog.
      */
     public final void drawMessageDialog(Graphics g, String message, int option) {
        if (dialogBackground == null) {
            dialogBackground = GameUtils.createBar(213,
                    GameUtils.loadImage("/login_left.png"),
                    GameUtils.loadImage("/login_repeat.png"));
        }

        SoftKeyBar buttonBar;

        buttonBar = new SoftKeyBar(GameUtils.screenWidth, GameUtils.screenHeight,
                "Ok");

        // 4: exit confirmation, 9: next player's chance
        if (option == 4 ||
                option == 9) {
            buttonBar = new SoftKeyBar(GameUtils.screenWidth, GameUtils.screenHeight, "Yes",
                    "No");
        }

        g.drawImage(dialogBackground, 14, 110, g.LEFT | g.TOP);

        // -1: no message icon
        if (option != -1 && option !=
                9) {
            // option indexes alertIcons directly, so it must be 0-8 whenever an icon is drawn.
            g.drawImage(alertIcons[option], 120, 120, g.TOP | g.HCENTER);
        }

        // Text wraps to 188 pixels from x=22, or to 233 pixels from x=32 on screens wider than
        // 300.
        int textWidth = 188;
        int textXStart = 22;
        int yStart = 130;
        String[] lines;

        if (GameUtils.screenWidth > 300) {
            textWidth = textWidth + 45;
            textXStart = textXStart + 10;
        }

       // Replaces the shared static renderer that drawScores and drawPlayerTag also use.
       textRenderer = BitmapFont.getSmallBold();

        lines = new WordWrapEnumerator(textRenderer,
                                       message, textWidth).
                splitLines();

        if (option == -1 ||
                option == 9) {
            yStart = 130;
        } else {
            // With an icon, the text starts below it, at 130 plus the icon height.
            yStart = 130 + alertIcons[option].getHeight();
        }

        for (int i = 0; i < lines.length; i++) {
            textRenderer.drawString(lines[i], textXStart, yStart, g);
            yStart = yStart + textRenderer.getCharHeight() + 2;
        }

        // The key bar is painted last so it sits over the dialog.
        buttonBar.paint(g);
    }

    /**
     * Face one's height, which can differ from the face-three height that getDiceHeight returns.
     */
    public final int getDiceFaceHeight() {
        return diceImages[0].getHeight();
    }

  
    public final Image getBluePawnImage() {
        return bluePawnImage;
    }
}
